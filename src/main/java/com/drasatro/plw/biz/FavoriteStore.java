/*
 * Records favorite items in their own preference file. Each favorite id gets a flag key set to
 * "1", and each country keeps a comma-terminated list of its favorite ids. setFavorite keeps the
 * flag and the list in step, and isFavorite reads only the flag. removeCountryFavorites walks a
 * country's list to drop every flag it names, then drops the list itself.
 */
package com.drasatro.plw.biz;

import android.text.TextUtils;

import com.drasatro.common.utils.PreferenceUtils;

public class FavoriteStore {
    private static final String PREF_NAME = "zixuangui_v3";
    private static final String FAVORITE_KEY_PREFIX = "is_favorite_";
    private static final String LAST_ISSUE_KEY = "last_issue";
    private static final String COUNTRY_ISSUE_REL_KEY_PREFIX = "countryissue_rel_id_";


    /**
     * Wipes the whole preference file, so every flag and every country list goes at once.
     */
    public static void clearAllFavorites() {
        PreferenceUtils.clearPreferences(PREF_NAME);
    }

    public static void removeCountryFavorites(String countryId) {
        String countryIssueRelKey = COUNTRY_ISSUE_REL_KEY_PREFIX + countryId;
        String idStr = PreferenceUtils.getStringFrom(PREF_NAME, countryIssueRelKey, "");
        // The trailing comma leaves no empty last element, e.g. "a,b," splits into ["a","b"].
        String[] ids = idStr.split(",");
        for (String id : ids) {
            PreferenceUtils.removeValue(PREF_NAME, FAVORITE_KEY_PREFIX + id);
        }
        PreferenceUtils.removeValue(PREF_NAME, countryIssueRelKey);
    }

    public static boolean isFavorite(String zxgId) {
        // A missing flag reads as "0", so only an explicit "1" counts as a favorite.
        return "1".equals(PreferenceUtils.getStringFrom(PREF_NAME, FAVORITE_KEY_PREFIX + zxgId, "0"));
    }


    // Favorite ids of a country are kept as a comma-terminated list, e.g. "a,b,"
    public static void setFavorite(String countryId, String zxgId, boolean addOrRemove) {
        if (addOrRemove) {
            PreferenceUtils.putStringIn(PREF_NAME, FAVORITE_KEY_PREFIX + zxgId, "1");
            String relKey = COUNTRY_ISSUE_REL_KEY_PREFIX + countryId;
            String idList = PreferenceUtils.getStringFrom(PREF_NAME, relKey, "");
            // Prefixing a comma lets every entry, the first included, be matched as ",id,", e.g.
            // ",a,b," contains ",b,". An id that is only part of another id, like "b" inside "ab",
            // does not match, so duplicates are skipped without false hits.
            if (!TextUtils.isEmpty(idList) && ("," + idList).contains("," + zxgId + ",")) {
                return;
            }

            if (TextUtils.isEmpty(idList)) {
                idList = zxgId + ",";
            } else {
                idList += (zxgId + ",");
            }

            PreferenceUtils.putStringIn(PREF_NAME, relKey, idList);
        } else {
            // The flag is removed even when the country's list does not name the id.
            PreferenceUtils.removeValue(PREF_NAME, FAVORITE_KEY_PREFIX + zxgId);
            String relKey = COUNTRY_ISSUE_REL_KEY_PREFIX + countryId;
            String idList = PreferenceUtils.getStringFrom(PREF_NAME, relKey, "");
            if (!TextUtils.isEmpty(idList) && ("," + idList).contains("," + zxgId + ",")) {
                // Because of the added leading comma, i is where the id itself starts in the
                // unprefixed list, e.g. removing "b" from "a,b," gives i = 2.
                int i = ("," + idList).indexOf("," + zxgId + ",");
                if (i == 0) {
                    // First entry: drop the id and its comma, e.g. "a,b," minus "a" becomes "b,".
                    idList = idList.substring(i + zxgId.length() + 1);
                    PreferenceUtils.putStringIn(PREF_NAME, relKey, idList);
                } else if (i > 0) {
                    // Keep the part before the id and append whatever follows its comma, e.g.
                    // "a,b," minus "b" keeps "a," plus nothing, giving "a,".
                    idList = idList.substring(0, i)
                            + ((i + zxgId.length() + 1 < idList.length()) ? idList.substring(i + zxgId.length() + 1) : "");
                    PreferenceUtils.putStringIn(PREF_NAME, relKey, idList);
                }
            }
        }
    }
}
