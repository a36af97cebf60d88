<!-- Stands in for the NTUH medication-record login page; the server sets the session cookie with it. -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>門診用藥紀錄查詢</title></head>
<body>
<form method="post" action="PatientActiveDrugUseList.aspx">
<span id="Label1">請輸入身分證字號與生日</span>
<input type="text" name="IdNo"><input type="text" name="Birthday">
<input type="submit" value="查詢">
</form>
</body></html>
