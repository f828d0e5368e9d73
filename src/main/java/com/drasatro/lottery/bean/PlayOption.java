/*
 * Describes one play option as string-coded settings. posType and ruleType together select a
 * display label. getDescription builds that label from the fields, and describe builds it from any
 * pair passed in. getCacheKey digests the numeric settings into a key. The class is Serializable,
 * so its fields and serialVersionUID make up the stored form.
 */
package com.drasatro.lottery.bean;

import java.io.Serializable;

import com.drasatro.common.utils.Md5Utils;

/**
 * 玩法信息
 */

public class PlayOption implements Serializable {

    public String name;
    public String remark = "";
    public String label = "";
    /**
     * With the defaults, posType "2" and ruleType "20", getDescription gives "千位 - 对应规1".
     */
    public String posType = "2";
    public String ruleType = "20";
    public String count = "3";
    public String digits = "4";
    public String numbers = "";
    public String ballCount = "3";
    public String ratio = "3:3";
    @Deprecated
    public String flag = "0";
    public String extra = "";
    /**
     * Changing this value stops instances serialized under the old value from being deserialized.
     */
    private static final long serialVersionUID = -7234017637172094311L;

    /**
     * posType "1" is matched only against its own rule codes. Any other posType gets a position
     * prefix for "2" to "5", or no prefix at all, and is then matched against the positional rule
     * codes. Examples: posType "1" with ruleType "20" gives "", because the else branch is not
     * reached. posType "6" with ruleType "1" gives "杀码规1" with no prefix. A null posType goes to
     * the else branch, and a code matched nowhere returns "".
     */
    public String getDescription() {
        if ("1".equals(posType)) {
            if ("3".equals(ruleType)) {
                return "铁率规";
            }
            if ("4".equals(ruleType)) {
                return "铁杀规";
            }
            if ("10".equals(ruleType)) {
                return "头尾不合";
            }
            if ("11".equals(ruleType)) {
                return "中肚不合";
            }
            if ("12".equals(ruleType)) {
                return "千百不合";
            }
            if ("13".equals(ruleType)) {
                return "千十不合";
            }
            if ("14".equals(ruleType)) {
                return "百个不合";
            }
            if ("15".equals(ruleType)) {
                return "十个不合";
            }
            if ("16".equals(ruleType)) {
                return "值围不合";
            }
            if ("18".equals(ruleType)) {
                return "二数不合";
            }
            if ("19".equals(ruleType)) {
                return "三数不合";
            }
            if ("21".equals(ruleType)) {
                return "头尾合规";
            }
            if ("22".equals(ruleType)) {
                return "中肚合规";
            }
        } else {
            String str = "";
            if ("2".equals(posType)) {
                str = "千位 - ";
            }
            if ("3".equals(posType)) {
                str = "百位 - ";
            }
            if ("4".equals(posType)) {
                str = "十位 - ";
            }
            if ("5".equals(posType)) {
                str = "个位 - ";
            }
            if ("1".equals(ruleType)) {
                return str + "杀码规1";
            }
            if ("2".equals(ruleType)) {
                return str + "杀码规2";
            }
            if ("5".equals(ruleType)) {
                return str + "对应规2";
            }
            if ("6".equals(ruleType)) {
                return str + "对应单双规";
            }
            if ("7".equals(ruleType)) {
                return str + "合数单双";
            }
            if ("8".equals(ruleType)) {
                return str + "色牌规";
            }
            if ("9".equals(ruleType)) {
                return str + "大小规";
            }
            if ("17".equals(ruleType)) {
                return str + "单双大小";
            }
            if ("20".equals(ruleType)) {
                return str + "对应规1";
            }
        }
        return "";
    }


    /**
     * Uses the same table as getDescription, but reads only its arguments and never the fields.
     * For example, describe("5", "9") gives "个位 - 大小规".
     */
    public String describe(String posType, String ruleType) {
        if ("1".equals(posType)) {
            if ("3".equals(ruleType)) {
                return "铁率规";
            }
            if ("4".equals(ruleType)) {
                return "铁杀规";
            }
            if ("10".equals(ruleType)) {
                return "头尾不合";
            }
            if ("11".equals(ruleType)) {
                return "中肚不合";
            }
            if ("12".equals(ruleType)) {
                return "千百不合";
            }
            if ("13".equals(ruleType)) {
                return "千十不合";
            }
            if ("14".equals(ruleType)) {
                return "百个不合";
            }
            if ("15".equals(ruleType)) {
                return "十个不合";
            }
            if ("16".equals(ruleType)) {
                return "值围不合";
            }
            if ("18".equals(ruleType)) {
                return "二数不合";
            }
            if ("19".equals(ruleType)) {
                return "三数不合";
            }
            if ("21".equals(ruleType)) {
                return "头尾合规";
            }
            if ("22".equals(ruleType)) {
                return "中肚合规";
            }
        } else {
            String str = "";
            if ("2".equals(posType)) {
                str = "千位 - ";
            }
            if ("3".equals(posType)) {
                str = "百位 - ";
            }
            if ("4".equals(posType)) {
                str = "十位 - ";
            }
            if ("5".equals(posType)) {
                str = "个位 - ";
            }
            if ("1".equals(ruleType)) {
                return str + "杀码规1";
            }
            if ("2".equals(ruleType)) {
                return str + "杀码规2";
            }
            if ("5".equals(ruleType)) {
                return str + "对应规2";
            }
            if ("6".equals(ruleType)) {
                return str + "对应单双规";
            }
            if ("7".equals(ruleType)) {
                return str + "合数单双";
            }
            if ("8".equals(ruleType)) {
                return str + "色牌规";
            }
            if ("9".equals(ruleType)) {
                return str + "大小规";
            }
            if ("17".equals(ruleType)) {
                return str + "单双大小";
            }
            if ("20".equals(ruleType)) {
                return str + "对应规1";
            }
        }
        return "";
    }

    // 由各玩法参数拼接后取摘要，作为缓存键
    public String getCacheKey() {
        // With the defaults and empty numbers, the string is "p2t20r3d3c3:3fb4", and the result is
        // its Md5Utils digest plus "_". name, remark, label, flag and extra are left out of the
        // key, so options that differ only in those share a key. A null field adds the text
        // "null".
        String keystr = "p" + posType + "t" + ruleType;

        keystr += "r" + ballCount;
        keystr += "d" + count;
        keystr += "c" + ratio;
        keystr += "f" + numbers;
        keystr += "b" + digits;
        return Md5Utils.getMd5String(keystr) + "_";
    }
}
