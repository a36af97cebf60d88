/*
 * Mutable holder of nine text fields for one record, each starting as "" so a fresh object never
 * returns null until a setter stores one. The no-argument constructor leaves every field empty.
 * Most setters are public, but isbn, author and publisher can be set only from code in app.ads.
 */
package app.ads;

public class RecordData{
    private String title="";
    private String author ="";
    private String publisher ="";
    private String isbn ="";
    private String edition ="";
    private String language ="";
    private String category ="";
    private String description ="";
    private String coverUrl ="";

    public RecordData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getIsbn() {
        return isbn;
    }

    /**
     * Package-private, like setAuthor and setPublisher, while the matching getter is public, so
     * other packages can read this value but not change it.
     */
    void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getAuthor() {
        return author;
    }

    void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
