/*
 * Maps a Chinese dosing-frequency phrase to a per-day count code, "1" to "4" or "0", by exact
 * comparison against fixed phrase lists. Twelve private matchers each hold phrases for one daily
 * count, keyed by an int group code: a specific code checks only that code's phrases, 0 checks the
 * union of the method's codes, and any other code gives false. matchesFrequencyCategory bundles
 * the three matchers that share a count. getFrequencyCode tries counts 1 to 4 in order, then falls
 * back to the detailed lists in matchesDosageCategory. The class has no fields, so results depend
 * only on the arguments and calls need no ordering.
 */
package com.zenmerex.shane.drugs_new.main1;

public class DosageFrequencyParser {

    /**
     * Four-a-day matcher with codes 29–31, used by category 4 and by family 0 of
     * matchesFrequencyGroup. Matching uses equals, so it is exact and character for character: a
     * phrase differing by one character, or holding a tab or full-width space, does not match,
     * since getFrequencyCode strips only ASCII spaces beforehand.
     */
    private boolean matchesMealTimingGroup(String f, int groupIdx) {
        // 緣由
        // 識別與三餐相關的服用時機：餐前、餐後或三次餐加睡前
        // → 結論：判定字串屬於「三餐服用時機」群組。
        switch (groupIdx) {
            case 29: // 每日四次三餐餐前使用
                return f.equals("每日四次飯前使用") || f.equals("三餐飯前及睡前");
            case 30: // 每日四次三餐餐後及睡前使用
                return f.equals("三餐飯後及睡前");
            case 31: // 每日四次
                // As-needed wording such as "需要時一天四次" needs its own entry here, because no prefix
                // is stripped before comparison.
                return f.equals("每日四次") || f.equals("需要時一天四次") || f.equals("三餐及睡前");
            // Code 0 is the union of 29, 30 and 31. Each recursive call lands on a specific case
            // and returns at once, so the recursion is one level deep. E.g. "三餐及睡前" fails 29 and
            // 30, then matches 31, giving true.
            case 0:
                return matchesMealTimingGroup(f, 29)
                        || matchesMealTimingGroup(f, 30)
                        || matchesMealTimingGroup(f, 31);
            // Codes from other ranges, such as 15 or 22, give false rather than an error.
            default:
                return false;
        }
    }

    /**
     * Once-a-day matcher whose codes lie in 1–10. matchesOnceDailyGroup and matchesSingleDoseGroup
     * reuse the same numbers, so matchesFrequencyCategory can pass one code to all three.
     */
    private boolean matchesDailyTimingGroup(String f, int groupIdx) {
        // 緣由
        // 分辨每日依時段服用的單次指示，例如早上、中午或晚上
        // → 結論：回傳是否符合特定時段（早、午、晚或睡前）之群組。
        switch (groupIdx) {
            // Case labels are out of numeric order. A switch jumps straight to the matching label,
            // so reordering them changes no result.
            case 2:
                return f.equals("每日早上飯前") || f.equals("早餐飯前使用");

            case 1:
                // "上午使用" also sits in matchesSingleDoseGroup case 1. Both methods belong to
                // category 1, so the duplicate cannot yield two different codes.
                return f.equals("上午使用") || f.equals("每日早上") || f.equals("每天上午一次");

            case 3:
                return f.equals("需要時早飯後一次") || f.equals("每日早上飯後");

            case 5:
                return f.equals("每日中午飯前");

            case 4:
                return f.equals("每日中午") || f.equals("每天中午一次");

            case 6:
                return f.equals("每日中午飯後");

            case 8:
                return f.equals("每日晚上飯前") || f.equals("晚餐飯前使用");

            case 7:
                return f.equals("每日晚上") || f.equals("晚上使用");

            case 9:
                return f.equals("每日晚上飯後");

            case 10:
                return f.equals("需要時睡前用") || f.equals("睡前使用");

            // Union of all ten slot codes, with the same one-level recursion as the other
            // matchers.
            case 0:
                return matchesDailyTimingGroup(f, 2)
                        || matchesDailyTimingGroup(f, 1)
                        || matchesDailyTimingGroup(f, 3)
                        || matchesDailyTimingGroup(f, 5)
                        || matchesDailyTimingGroup(f, 4)
                        || matchesDailyTimingGroup(f, 6)
                        || matchesDailyTimingGroup(f, 8)
                        || matchesDailyTimingGroup(f, 7)
                        || matchesDailyTimingGroup(f, 9)
                        || matchesDailyTimingGroup(f, 10);

            default:
                return false;
        }
    }

    /**
     * Three-a-day matcher with codes 24–28. Case 25's "每天三次" also appears in
     * matchesThriceOrBedtimeGroup case 25, again inside one category.
     */
    private boolean matchesThreeMealsGroup(String f, int groupIdx) {
        // 緣由
        // 處理以三餐為基準的指示，如每日三次或三餐飯前後
        // → 結論：回傳是否屬於三餐相關服藥途經的群組。
        switch (groupIdx) {
            case 24:
                return f.equals("每日三餐飯前");

            case 25:
                return f.equals("需要時一天三次") || f.equals("每日三餐使用") || f.equals("每天三次");

            case 26:
                // Morning, evening and bedtime make three doses, so this phrase sits among the
                // three-a-day codes rather than the twice-a-day ones.
                return f.equals("每日早晚及睡前");

            case 27:
                return f.equals("每日三餐飯後");

            case 28:
                return f.equals("早晚飯後及睡前");

            case 0:
                return matchesThreeMealsGroup(f, 24)
                        || matchesThreeMealsGroup(f, 25)
                        || matchesThreeMealsGroup(f, 26)
                        || matchesThreeMealsGroup(f, 27)
                        || matchesThreeMealsGroup(f, 28);

            default:
                return false;
        }
    }

    /**
     * Twice-a-day matcher with codes 11–23. No case handles 22 here or in any other matcher, so
     * code 22 returns false everywhere.
     */
    private boolean matchesTwiceOrMoreGroup(String f, int groupIdx) {
        // 緣由
        // 將需要每日兩次的指示集中管理，包含各種時段配對
        // → 結論：確認字串是否為每日兩次的服用原則。
        switch (groupIdx) {
            case 11:
                return f.equals("早飯前及午飯前一次");

            case 12:
                return f.equals("每日二次飯前使用") || f.equals("早飯前及晚飯前一次") || f.equals("每日兩次(早晚飯前)");

            case 13:
                return f.equals("早上及睡前一次");

            case 14:
                return f.equals("早上及中午一次");

            case 15:
                return f.equals("早上及晚上一次") || f.equals("每日兩次(早,晚)");

            case 16:
                return f.equals("中午及晚上一次");

            case 17:
                return f.equals("中午及睡前一次");

            case 18:
                return f.equals("上午及睡前一次") || f.equals("早飯後及睡前一次");

            case 19:
                return f.equals("早飯後及午飯後一次");

            case 20:
                return f.equals("需要時早晚飯後各一次") || f.equals("早飯後及晚飯後一次");

            case 21:
                return f.equals("午飯後及晚飯後一次");

            case 23:
                return f.equals("午飯前及晚飯前一次");

            // Union of the twelve codes above. The order of the terms changes only which
            // comparison short-circuits first, never the result.
            case 0:
                return matchesTwiceOrMoreGroup(f, 11)
                        || matchesTwiceOrMoreGroup(f, 12)
                        || matchesTwiceOrMoreGroup(f, 13)
                        || matchesTwiceOrMoreGroup(f, 14)
                        || matchesTwiceOrMoreGroup(f, 15)
                        || matchesTwiceOrMoreGroup(f, 16)
                        || matchesTwiceOrMoreGroup(f, 17)
                        || matchesTwiceOrMoreGroup(f, 18)
                        || matchesTwiceOrMoreGroup(f, 19)
                        || matchesTwiceOrMoreGroup(f, 20)
                        || matchesTwiceOrMoreGroup(f, 21)
                        || matchesTwiceOrMoreGroup(f, 23);

            default:
                return false;
        }
    }

    /**
     * Four-a-day phrases written with the digit 4. They reuse codes 29–31 from
     * matchesMealTimingGroup, so category 4 with code 30 checks both methods' case 30.
     */
    private boolean matchesFourTimesWithMeals(String f, int groupIdx) {
        // 緣由
        // 彙整每日四次且需配合三餐與睡前的特殊用法
        // → 結論：判斷字串是否符合每日四次與餐食的組合。
        switch (groupIdx) {
            case 29:
                return f.equals("每天4次三餐飯前及睡前使用");

            case 30:
                return f.equals("每天4次三餐飯後及睡前使用");

            case 31:
                return f.equals("每天4次三餐及睡前使用") || f.equals("需要時每天使用4次");

            case 0:
                return matchesFourTimesWithMeals(f, 29)
                        || matchesFourTimesWithMeals(f, 30)
                        || matchesFourTimesWithMeals(f, 31);

            default:
                return false;
        }
    }

    /**
     * Once-a-day phrases written as "每天1次". They reuse the ten codes of matchesDailyTimingGroup.
     */
    private boolean matchesOnceDailyGroup(String f, int groupIdx) {
        // 緣由
        // 處理每日一次但需僅在單一時段服用的指示
        // → 結論：回傳字串是否為每日一次的不同時段用法。
        switch (groupIdx) {
            case 2:
                return f.equals("每天1次早上飯前使用");

            case 1:
                return f.equals("每天1次早上使用");

            case 3:
                return f.equals("每天1次早上飯後使用");

            case 5:
                return f.equals("每天1次中午飯前使用");

            case 4:
                return f.equals("每天1次中午使用");

            case 6:
                return f.equals("每天1次中午飯後使用");

            case 8:
                return f.equals("每天1次晚上飯前使用");

            case 7:
                return f.equals("每天1次晚上使用");

            case 9:
                return f.equals("每天1次晚上飯後使用");

            case 10:
                // "需要時睡前使用" differs by one character from "需要時睡前用" in matchesDailyTimingGroup.
                // Exact equality needs both entries.
                return f.equals("每天1次睡前使用") || f.equals("需要時睡前使用");

            case 0:
                return matchesOnceDailyGroup(f, 2)
                        || matchesOnceDailyGroup(f, 1)
                        || matchesOnceDailyGroup(f, 3)
                        || matchesOnceDailyGroup(f, 5)
                        || matchesOnceDailyGroup(f, 4)
                        || matchesOnceDailyGroup(f, 6)
                        || matchesOnceDailyGroup(f, 8)
                        || matchesOnceDailyGroup(f, 7)
                        || matchesOnceDailyGroup(f, 9)
                        || matchesOnceDailyGroup(f, 10);

            default:
                return false;
        }
    }

    /**
     * Only codes 24, 25 and 27 exist here, so codes 26 and 28 return false from this method.
     */
    private boolean matchesThreeTimesDailyGroup(String f, int groupIdx) {
        // 緣由
        // 辨識每日三次且需在不同餐期服用的藥物用法
        // → 結論：回傳是否符合與三餐搭配的每日三次指示。
        switch (groupIdx) {
            case 24:
                return f.equals("每天3次三餐飯前使用");

            case 25:
                return f.equals("每天3次三餐使用") || f.equals("需要時每天服用3次");

            case 27:
                return f.equals("每天3次三餐飯後使用");

            case 0:
                return matchesThreeTimesDailyGroup(f, 24)
                        || matchesThreeTimesDailyGroup(f, 25)
                        || matchesThreeTimesDailyGroup(f, 27);

            default:
                return false;
        }
    }

    /**
     * Only codes 12, 15 and 20 exist here, each pairing morning and evening.
     */
    private boolean matchesTwiceDailyGroup(String f, int groupIdx) {
        // 緣由
        // 描述每日兩次且需依早晚分配的服用規則
        // → 結論：回傳字串是否屬於每日兩次早晚指示。
        switch (groupIdx) {
            case 12:
                return f.equals("每天2次早晚飯前使用");

            case 15:
                return f.equals("每天2次早晚使用") || f.equals("需要時每天使用2次");

            case 20:
                return f.equals("每天2次早晚飯後使用");

            case 0:
                return matchesTwiceDailyGroup(f, 12)
                        || matchesTwiceDailyGroup(f, 15)
                        || matchesTwiceDailyGroup(f, 20);

            default:
                return false;
        }
    }


    /**
     * Only codes 30 and 31 exist here, so code 29 returns false.
     */
    private boolean matchesFourTimesPerDay(String f, int groupIdx) {
        // 緣由
        // 收納每日四次且需特別強調餐食或睡前的限制
        // → 結論：判斷字串是否為每日四次相關的服用要求。
        switch (groupIdx) {
            case 30:
                return f.equals("每天四次飯後使用");

            case 31:
                // "每天三次及睡前使用" starts with a three, but three doses plus bedtime make four, so it
                // sits under code 31 and getFrequencyCode returns "4" for it.
                return f.equals("每天四次")
                        || f.equals("需要時每天四次")
                        || f.equals("每天三次及睡前使用");

            case 0:
                return matchesFourTimesPerDay(f, 30)
                        || matchesFourTimesPerDay(f, 31);

            default:
                return false;
        }
    }

    /**
     * Sparse codes 1, 3, 6, 7 and 10. Other once-a-day codes return false here even though
     * matchesOnceDailyGroup accepts them.
     */
    private boolean matchesSingleDoseGroup(String f, int groupIdx) {
        // 緣由
        // 彙集一次性投藥指示，並詳列各特殊時點 → 結論：回傳字串是否屬於每日僅使用一次的群組。
        switch (groupIdx) {
            case 1:
                return f.equals("上午使用") || f.equals("需要時上午使用");

            case 3:
                return f.equals("上午飯後使用");

            case 6:
                return f.equals("下午飯後使用");

            case 7:
                return f.equals("晚上使用");

            case 10:
                // Each bedtime variant is listed separately, because a prefix or suffix on "睡前使用"
                // would not match under equals.
                return f.equals("睡前使用") || f.equals("睡前空腹使用") || f.equals("睡前一次進食後使用") || f.equals("睡前需要時使用");

            case 0:
                return matchesSingleDoseGroup(f, 1)
                        || matchesSingleDoseGroup(f, 3)
                        || matchesSingleDoseGroup(f, 6)
                        || matchesSingleDoseGroup(f, 7)
                        || matchesSingleDoseGroup(f, 10);

            default:
                return false;
        }
    }

    /**
     * Codes 25–28. Code 24 returns false here.
     */
    private boolean matchesThriceOrBedtimeGroup(String f, int groupIdx) {
        // 緣由
        // 處理以每日三次為主或需在特定時間再搭配睡前一次的指示
        // → 結論：回傳字串是否屬於每日三次或含睡前的複合規則。
        switch (groupIdx) {
            case 25:
                return f.equals("每天三次") || f.equals("需要時每天三次");

            case 26:
                return f.equals("早、晚及睡前各使用一次");

            case 27:
                return f.equals("每天三次飯後使用");

            case 28:
                return f.equals("早、晚飯後及睡前一次");

            case 0:
                return matchesThriceOrBedtimeGroup(f, 25)
                        || matchesThriceOrBedtimeGroup(f, 26)
                        || matchesThriceOrBedtimeGroup(f, 27)
                        || matchesThriceOrBedtimeGroup(f, 28);

            default:
                return false;
        }
    }

    private boolean matchesMorningEveningGroup(String f, int groupIdx) {
        // 緣由
        // 針對需依早、晚各服一次的藥物指示
        // → 結論：決定字串是否為早晚各一次的固定用法。
        switch (groupIdx) {
            // Case 15 falls through to the same return as 0. The method has one code, so the union
            // equals that code.
            case 15:
            case 0:
                return f.equals("早、晚各一次") || f.equals("需要時早、晚各一次");

            default:
                return false;
        }
    }

    /**
     * Each family of four matchers covers counts 1 to 4 with one matcher per count. The result is
     * the negated union of that family. E.g. "每日三餐飯後" with groupIdx 0 hits matchesThreeMealsGroup
     * case 27, so the result is false. With groupIdx 1 no member of that family lists the string,
     * so the result is true.
     */
    public boolean matchesFrequencyGroup(String f, int groupIdx) {
        // 緣由
        // 依 groupIdx 選取一組頻率規則（0、1、2）
        // → 結論：字串不符合該組任何規則時回傳 true；其他 groupIdx 一律回傳 false。
     if (groupIdx == 1) {
            // Passing 0 to each matcher asks for its whole phrase list, not one slot.
            return !(
                    matchesSingleDoseGroup(f, 0) ||          // 單次用藥（上午、睡前等）
                            matchesMorningEveningGroup(f, 0) || // 每日早、晚各一次
                            matchesThriceOrBedtimeGroup(f, 0) ||// 每日三次或睡前一次
                            matchesFourTimesPerDay(f, 0)        // 每日四次
            );
        }

        if (groupIdx == 2) {
            return !(
                    matchesOnceDailyGroup(f, 0) ||          // 每日一次
                            matchesTwiceDailyGroup(f, 0) ||         // 每日兩次（早晚）
                            matchesThreeTimesDailyGroup(f, 0) ||    // 每日三次（一般或餐前餐後）
                            matchesFourTimesWithMeals(f, 0)         // 每日四次（三餐及睡前）
            );
        }

        if (groupIdx == 0) {
            return !(
                    matchesDailyTimingGroup(f, 0) ||        // 早中晚睡前等個別用藥
                            matchesTwiceOrMoreGroup(f, 0) ||        // 每日兩次（含餐前、餐後）
                            matchesThreeMealsGroup(f, 0) ||         // 三餐時間用藥
                            matchesMealTimingGroup(f, 0)            // 餐前餐後、每日四次
            );
        }

        return false;
    }

    /**
     * categoryCode picks the daily count, and groupIdx passes unchanged to the three matchers of
     * that count. With 0, any phrase of that count matches. With a specific code, only that slot
     * matches: categoryCode 2 with 15 accepts "早、晚各一次" through matchesMorningEveningGroup and
     * "每日兩次(早,晚)" through matchesTwiceOrMoreGroup. A code outside the count's range, such as
     * categoryCode 1 with 24, gives false.
     */
    boolean matchesFrequencyCategory(String f, int groupIdx, int categoryCode) {
        // 緣由
        // 把頻率字串再歸入粗分類，方便後續輸出代碼
        // → 結論：根據分類代碼回傳字串是否落在指定頻率區間。
        if (categoryCode == 1) {
            return matchesSingleDoseGroup(f, groupIdx)
                    || matchesOnceDailyGroup(f, groupIdx)
                    || matchesDailyTimingGroup(f, groupIdx);
        }

        if (categoryCode == 2) {
            return matchesMorningEveningGroup(f, groupIdx)
                    || matchesTwiceDailyGroup(f, groupIdx)
                    || matchesTwiceOrMoreGroup(f, groupIdx);
        }

        if (categoryCode == 3) {
            return matchesThriceOrBedtimeGroup(f, groupIdx)
                    || matchesThreeTimesDailyGroup(f, groupIdx)
                    || matchesThreeMealsGroup(f, groupIdx);
        }

        if (categoryCode == 4) {
            return matchesFourTimesPerDay(f, groupIdx)
                    || matchesFourTimesWithMeals(f, groupIdx)
                    || matchesMealTimingGroup(f, groupIdx);
        }

        // categoryCode values outside 1–4 fall through to false.
        return false;
    }


    /**
     * Here groupIdx is itself the daily count 1–4, not a slot code. Any other value gives false.
     * These lists are checked only after every matcher fails, so a phrase listed in both places
     * takes its code from the matcher.
     */
    boolean matchesDosageCategory(String f, int groupIdx) {
        // 緣由
        // 彙整帶有空腹、隨餐或飯前後時間等細節的用法說明，依每日次數分組
        // → 結論：回傳字串是否落在指定次數（groupIdx）所含的描述清單中。
        if (groupIdx == 1) {
            return f.equals("每天一次飯前1小時使用")
                    || f.equals("每天一次空腹使用")
                    || f.equals("每天一次飯前30分鐘使用")
                    || f.equals("每天一次飯前15分鐘使用")
                    || f.equals("上午空腹使用")
                    || f.equals("每天一次飯前2小時使用")
                    || f.equals("每天1次早上隨餐使用")
                    || f.equals("每日一次早上空腹使用")
                    || f.equals("每日一次早上飯前10分鐘使用")
                    || f.equals("每日一次早上飯前20分鐘使用")
                    || f.equals("每日一次早上飯前30分鐘使用")
                    || f.equals("每日一次早上與飯一起服用")
                    || f.equals("每天一次")
                    || f.equals("需要時每天使用一次")
                    || f.equals("需要時每天1次")
                    || f.equals("需要時一天一次")
                    || f.equals("每天一次飯後立即使用")
                    || f.equals("每天一次飯後1小時使用")
                    || f.equals("下午空腹使用")
                    || f.equals("每天1次中午隨餐使用")
                    || f.equals("下午使用")
                    || f.equals("需要時下午使用")
                    || f.equals("每日一次下午使用")
                    || f.equals("晚上空腹使用")
                    || f.equals("每天1次晚上隨餐使用")
                    || f.equals("晚上飯後立即使用");
        }

        if (groupIdx == 2) {
            // Afternoon-plus-bedtime pairs such as "下午、睡前各一次" count as two doses, so they belong
            // in this list.
            return f.equals("早上、下午各一次空腹使用")
                    || f.equals("早、晚空腹使用")
                    || f.equals("早、晚飯前1小時使用")
                    || f.equals("早、晚飯前30分鐘使用")
                    || f.equals("早、晚飯前15分鐘使用")
                    || f.equals("每天2次早晚隨餐服用")
                    || f.equals("每日二次早晚空腹使用")
                    || f.equals("每日二次早晚飯前10分鐘使用")
                    || f.equals("每日二次早晚飯前20分鐘使用")
                    || f.equals("每日二次早晚飯前30分鐘使用")
                    || f.equals("每日二次早晚與飯一起服用")
                    || f.equals("早上、下午各一次")
                    || f.equals("下午、睡前各一次")
                    || f.equals("下午一次且睡前一次")
                    || f.equals("早上、下午各一次飯後使用")
                    || f.equals("早、晚飯後立即使用")
                    || f.equals("下午飯後、睡前各一次")
                    || f.equals("下午空腹、睡前各一次");
        }

        if (groupIdx == 3) {
            // The list ends with "早、晚及睡前空腹使用", which counts morning, evening and bedtime as three
            // doses.
            return f.equals("每天三次空腹使用")
                    || f.equals("每天三次飯前30分鐘使用")
                    || f.equals("每天三次飯前15分鐘使用")
                    || f.equals("每天三次飯前1小時使用")
                    || f.equals("每天3次隨餐服用")
                    || f.equals("每日三次早午晚空腹使用")
                    || f.equals("每日三次早午晚飯前10分鐘使用")
                    || f.equals("每日三次早午晚飯前20分鐘使用")
                    || f.equals("每日三次早午晚飯前30分鐘使用")
                    || f.equals("每日三次早中晚與飯一起服用")
                    || f.equals("三餐飯前15分鐘服用一次")
                    || f.equals("三餐飯前一小時服用一次")
                    || f.equals("三餐飯前二小時服用一次")
                    || f.equals("三餐飯前30分鐘服用一次")
                    || f.equals("三餐與第一口飯一起服用")
                    || f.equals("每天三次飯後1小時使用")
                    || f.equals("每天三次飯後30分鐘使用")
                    || f.equals("三餐飯後15分鐘服用一次")
                    || f.equals("三餐飯後一小時服用一次")
                    || f.equals("三餐飯後二小時服用一次")
                    || f.equals("三餐飯後30分鐘各一次")
                    || f.equals("早、晚及睡前空腹使用");
        }

        if (groupIdx == 4) {
            // "每天4次三餐隨餐及睡前使用" is the with-meals four-a-day wording. Its plainer forms live in
            // matchesFourTimesWithMeals.
            return f.equals("每天四次飯前15分鐘使用")
                    || f.equals("每天四次空腹使用")
                    || f.equals("每天四次飯前30分鐘使用")
                    || f.equals("每天四次飯前1小時使用")
                    || f.equals("每天4次三餐隨餐及睡前使用")
                    || f.equals("每日四次早午晚空腹及睡前使用")
                    || f.equals("每日四次早午晚飯前10分鐘及睡前使用")
                    || f.equals("每日四次早午晚飯前20分鐘及睡前使用")
                    || f.equals("每日四次早午晚飯前30分鐘及睡前使用")
                    || f.equals("每天四次飯後15分鐘使用")
                    || f.equals("每天四次飯後1小時使用")
                    || f.equals("每天四次飯後30分鐘使用");
        }

        return false;
    }


    // 去除空白後依每日次數回傳代碼 "1"～"4"，無法辨識時回傳 "0"
    public String getFrequencyCode(String frequency) {
        // Only ASCII spaces are removed, so "每日 三餐飯後" becomes "每日三餐飯後". Full-width spaces and tabs
        // remain and prevent a match. A null argument throws NullPointerException here.
        frequency = frequency.replace(" ", "");

        // Counts are tried from 1 upward and the first match wins. If a phrase were added to
        // matchers of two counts, the lower code would be returned. Trace: "每日三餐飯後" fails
        // categories 1 and 2, then matchesThreeMealsGroup case 27 matches under category 3, giving
        // "3".
        if (matchesFrequencyCategory(frequency, 0, 1)) {
            return "1";
        }
        if (matchesFrequencyCategory(frequency, 0, 2)) {
            return "2";
        }
        if (matchesFrequencyCategory(frequency, 0, 3)) {
            return "3";
        }
        if (matchesFrequencyCategory(frequency, 0, 4)) {
            return "4";
        }
        // Strings listed only in matchesDosageCategory get the per-day count of their list.
        for (int count = 1; count <= 4; count++) {
            // E.g. "每天一次" is in no matcher, so all four category checks fail. Count 1 then matches
            // here, returning "1".
            if (matchesDosageCategory(frequency, count)) {
                return String.valueOf(count);
            }
        }
        // Reached when the phrase is in no list, including an input that is empty or only spaces.
        return "0";
    }
}
