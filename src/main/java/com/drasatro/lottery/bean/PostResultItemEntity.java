/*
 * Converts a PostPlanEntity into display strings. create reads the plan's type and copies a
 * type-specific set of its fields, passing most of them through getSplitStr, so each becomes its
 * characters sorted and joined by ';'. Types 12 and 13 go through getRen2 or getRen3 instead,
 * which cut the string into groups of two or three characters. The filled fields are shared state
 * that clearAll later rewrites by stripping every ';'. Callers therefore see separated values
 * straight after create, and compact sorted strings after clearAll.
 */
package com.drasatro.lottery.bean;

import android.text.TextUtils;

import java.util.Arrays;

import app.constants.ShareUrls;

public class PostResultItemEntity {
  /**
   * Copied from the plan in create. It decides which group of fields holds data; the other groups
   * stay null.
   */
  private int type;
  private String desc;

  /**
   * Each base field has Zhu and Zhong companions. create fills them from the plan's getters ending
   * in m and s respectively, for example qianZhu from getQm and qianZhong from getQs.
   */
  private String qian;
  private String qianZhu;
  private String qianZhong;
  private String bai;
  private String baiZhu;
  private String baiZhong;
  private String shi;//十位
  private String shiZhu;//十位
  private String shiZhong;//十位
  private String ge;//个位
  private String geZhu;//个位
  private String geZhong;//个位

  private String dingQian;
  private String dingBai;
  private String dingShi;
  private String dingGe;

  private String shaQian;
  private String shaBai;
  private String shaShi;
  private String shaGe;

  /**
   * Filled only for type 12 or type 13. They hold ';'-joined groups rather than single characters,
   * and clearAll leaves both untouched.
   */
  private String ren2;//任2组
  private String ren3;//任3组

  private String touWeiHe;
  private String touWeiHeZhu;
  private String touWeiHeZhong;

  private String zhongDuHe;
  private String zhongDuHeZhu;
  private String zhongDuHeZhong;

  private String wenma;
  private String sishu;
  private String tbswHe;
  private String tbswHeZhu;
  private String tbswHeZhong;

  /**
   * desc, lastInfo, lastMatch and parseEntity are set only through their setters; create leaves
   * them null.
   */
  private String lastInfo;
  private String lastMatch;

  private ResultSpanFactory parseEntity;

  public String getRen2() {
    return ren2;
  }

  public String getRen3() {
    return ren3;
  }

  // splits into groups of two, sorts each group and joins them with ';'
  public static String getRen2(String original){
    // Example: "3152" gives "13;25", and "31527" gives "13;25;7". Empty input returns "", while
    // null input throws on length().
    StringBuilder result = new StringBuilder();
    int startPos = 0;
    int len = original.length();
    while(startPos < len){
      // Only one character is left, so it is appended as its own final group and the loop ends.
      if(startPos + 1 >= len){

        result.append(original.substring(startPos));
        result.append(";");
        break;
      }

      char[] ss = original.substring(startPos, startPos + 2).toCharArray();
      Arrays.sort(ss);
      result.append(String.valueOf(ss));
      startPos = startPos + 2;
      result.append(";");
    }
    // Guards empty input: nothing was appended, and deleteCharAt(-1) would throw.
    if(result.length() > 0){
      result.deleteCharAt(result.length() - 1);//移除最后一个分号
    }

    return result.toString();
  }

  // splits into groups of three, sorts each group and joins them with ';'
  public static String getRen3(String original){
    // Example: "931546" gives "139;456". "93154" gives "139;54", because a leftover of one or two
    // characters is appended without sorting.
    StringBuilder result = new StringBuilder();
    int len = original.length();
    int startPos = 0;
    while(startPos < len){
      // One or two characters remain, so they form the last group as they stand.
      if(startPos + 2 >= len){
        result.append(original.substring(startPos));

        result.append(";");
        break;
      }

      char[] ss = original.substring(startPos, startPos + 3).toCharArray();
      Arrays.sort(ss);
      result.append(String.valueOf(ss));
      startPos = startPos + 3;

      result.append(";");
    }
    if(result.length() > 0){
      result.deleteCharAt(result.length() - 1);//移除最后一个分号
    }
    return result.toString();
  }

  /**
   * Returns "" for null or empty input, so after clearAll none of the fields it rewrites is null.
   */
  private String clear(String str){
    if(!TextUtils.isEmpty(str)){
      return str.replaceAll(";", "");
    }
    return "";
  }

  /**
   * A null plan gives null. For a type outside 1 to 29, only type is set and every string field
   * stays null. The Zhu and Zhong fields are filled only for types 1 to 17, 22, 23 and 26 to 29.
   */
  public static PostResultItemEntity create(PostPlanEntity postPlanEntity){
    if(postPlanEntity == null){
      return null;
    }
    PostResultItemEntity result = new PostResultItemEntity();
    int type = postPlanEntity.getType();
    result.setType(type);
    switch(type){
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        // Types 1 to 11 fill all twelve position fields, each from its own plan getter.
        result.setQian(getSplitStr(postPlanEntity.getQ()));
        result.setQianZhu(getSplitStr(postPlanEntity.getQm()));
        result.setQianZhong(getSplitStr(postPlanEntity.getQs()));
        result.setBai(getSplitStr(postPlanEntity.getB()));
        result.setBaiZhu(getSplitStr(postPlanEntity.getBm()));
        result.setBaiZhong(getSplitStr(postPlanEntity.getBs()));
        result.setShi(getSplitStr(postPlanEntity.getS()));
        result.setShiZhu(getSplitStr(postPlanEntity.getSm()));
        result.setShiZhong(getSplitStr(postPlanEntity.getSs()));
        result.setGe(getSplitStr(postPlanEntity.getG()));
        result.setGeZhu(getSplitStr(postPlanEntity.getGm()));
        result.setGeZhong(getSplitStr(postPlanEntity.getGs()));
        break;
      case 12:
        // As in the other cases, a missing value is treated as empty.
        // Full-width commas are removed before grouping.
        result.setRen2(getRen2(TextUtils.isEmpty(postPlanEntity.getQ()) ? ""
            : postPlanEntity.getQ().replaceAll(ShareUrls.FULL_WIDTH_COMMA, "")));
        break;
      // Handled like type 12, but getRen3 builds groups of three. A missing q gives an empty ren3.
      case 13:
        result.setRen3(getRen3(TextUtils.isEmpty(postPlanEntity.getQ()) ? ""
            : postPlanEntity.getQ().replaceAll(ShareUrls.FULL_WIDTH_COMMA, "")));
        break;
      case 14:
        // Types 14 to 17 each fill one ding field. They reuse the matching position's Zhu and
        // Zhong fields, always read from qm and qs.
        result.setDingQian(getSplitStr(postPlanEntity.getQ()));
        result.setQianZhu(getSplitStr(postPlanEntity.getQm()));
        result.setQianZhong(getSplitStr(postPlanEntity.getQs()));
        break;
      case 15:
        result.setDingBai(getSplitStr(postPlanEntity.getQ()));
        result.setBaiZhu(getSplitStr(postPlanEntity.getQm()));
        result.setBaiZhong(getSplitStr(postPlanEntity.getQs()));
        break;
      case 16:
        result.setDingShi(getSplitStr(postPlanEntity.getQ()));
        result.setShiZhu(getSplitStr(postPlanEntity.getQm()));
        result.setShiZhong(getSplitStr(postPlanEntity.getQs()));
        break;
      case 17:
        result.setDingGe(getSplitStr(postPlanEntity.getQ()));
        result.setGeZhu(getSplitStr(postPlanEntity.getQm()));
        result.setGeZhong(getSplitStr(postPlanEntity.getQs()));
        break;

      case 18:
        // Types 18 to 21 fill only one sha field each, taken from q.
        result.setShaQian(getSplitStr(postPlanEntity.getQ()));
        break;
      case 19:
        result.setShaBai(getSplitStr(postPlanEntity.getQ()));
        break;
      case 20:
        result.setShaShi(getSplitStr(postPlanEntity.getQ()));
        break;
      case 21:
        result.setShaGe(getSplitStr(postPlanEntity.getQ()));
        break;
      case 22:
        result.setTouWeiHe(getSplitStr(postPlanEntity.getQ()));
        result.setTouWeiHeZhu(getSplitStr(postPlanEntity.getQm()));
        result.setTouWeiHeZhong(getSplitStr(postPlanEntity.getQs()));
        break;
      case 23:
        result.setZhongDuHe(getSplitStr(postPlanEntity.getQ()));
        result.setZhongDuHeZhu(getSplitStr(postPlanEntity.getQm()));
        result.setZhongDuHeZhong(getSplitStr(postPlanEntity.getQs()));
        break;

      case 24:
        result.setWenma(getSplitStr(postPlanEntity.getQ()));
        break;
      case 25:
        // Stored as given, without sorting or separators, so a null q leaves sishu null here.
        result.setSishu(postPlanEntity.getQ());
        break;
      case 26:
      case 27:
      case 28:
      case 29:
        // Types 26 to 29 all write the same three tbsw fields, so only type tells them apart.
        result.setTbswHe(getSplitStr(postPlanEntity.getQ()));
        result.setTbswHeZhu(getSplitStr(postPlanEntity.getQm()));
        result.setTbswHeZhong(getSplitStr(postPlanEntity.getQs()));
        break;
    }
    return result;
  }

  // sorts the characters and joins them with ';'
  private static String getSplitStr(String content) {
    // Null or empty input gives "" instead of null.
    if (TextUtils.isEmpty(content)) {
      return "";
    }
    // Duplicates are kept. Example: "3813" sorts to "1338" and becomes "1;3;3;8", with no ';'
    // after the last character.
    char[] ss = content.toCharArray();
    Arrays.sort(ss);
    String str = String.valueOf(ss);
    StringBuilder b = new StringBuilder();
    int size = str.length();
    for (int i = 0; i < size; i++) {
      b.append(str.charAt(i));
      if (i < size - 1) {
        b.append(";");
      }
    }
    return b.toString();
  }

  private static String removeSplitStr(String content) {
    if (TextUtils.isEmpty(content)) {
      return "";
    }
    // Returns the same result as clear, but can be called without an instance.
    return content.replaceAll(";", "");
  }

  public final void clearAll() {
    // Only these fields are rewritten. Example: "1;3;3;8" becomes "1338", keeping the sorted order
    // made by create, and a null field becomes "". ren2 and ren3 are not listed here, so they keep
    // their separators.
    qian = clear(qian);
    qianZhu = clear(qianZhu);
    qianZhong = clear(qianZhong);
    bai = clear(bai);
    baiZhu = clear(baiZhu);
    baiZhong = clear(baiZhong);
    shi = clear(shi);
    shiZhu = clear(shiZhu);
    shiZhong = clear(shiZhong);
    ge = clear(ge);
    geZhu = clear(geZhu);
    geZhong = clear(geZhong);
    dingQian = clear(dingQian);
    dingBai = clear(dingBai);
    dingShi = clear(dingShi);
    dingGe = clear(dingGe);
    shaQian = clear(shaQian);
    shaBai = clear(shaBai);
    shaShi = clear(shaShi);
    shaGe = clear(shaGe);
    touWeiHe = clear(touWeiHe);
    touWeiHeZhu = clear(touWeiHeZhu);
    touWeiHeZhong = clear(touWeiHeZhong);
    zhongDuHe = clear(zhongDuHe);
    zhongDuHeZhu = clear(zhongDuHeZhu);
    zhongDuHeZhong = clear(zhongDuHeZhong);
    wenma = clear(wenma);
    sishu = clear(sishu);
    tbswHe = clear(tbswHe);
    tbswHeZhu = clear(tbswHeZhu);
    tbswHeZhong = clear(tbswHeZhong);
  }

  public String getBai() {
    return bai;
  }

  public String getBaiZhong() {
    return baiZhong;
  }

  public String getBaiZhu() {
    return baiZhu;
  }

  public String getDesc() {
    return desc;
  }

  public String getDingBai() {
    return dingBai;
  }

  public String getDingGe() {
    return dingGe;
  }

  public String getDingQian() {
    return dingQian;
  }

  public String getDingShi() {
    return dingShi;
  }

  public String getGe() {
    return ge;
  }

  public String getGeZhong() {
    return geZhong;
  }

  public String getGeZhu() {
    return geZhu;
  }

  public String getLastInfo() {
    return lastInfo;
  }

  public String getLastMatch() {
    return lastMatch;
  }

  public ResultSpanFactory getParseEntity() {
    return parseEntity;
  }

  public String getQian() {
    return qian;
  }

  public String getQianZhong() {
    return qianZhong;
  }

  public String getQianZhu() {
    return qianZhu;
  }

  public String getShaBai() {
    return shaBai;
  }

  public String getShaGe() {
    return shaGe;
  }

  public String getShaQian() {
    return shaQian;
  }

  public String getShaShi() {
    return shaShi;
  }

  public String getShi() {
    return shi;
  }

  public String getShiZhong() {
    return shiZhong;
  }

  public String getShiZhu() {
    return shiZhu;
  }

  public String getSishu() {
    return sishu;
  }

  public String getTbswHe() {
    return tbswHe;
  }

  public String getTbswHeZhong() {
    return tbswHeZhong;
  }

  public String getTbswHeZhu() {
    return tbswHeZhu;
  }

  public String getTouWeiHe() {
    return touWeiHe;
  }

  public String getTouWeiHeZhong() {
    return touWeiHeZhong;
  }

  public String getTouWeiHeZhu() {
    return touWeiHeZhu;
  }

  public int getType() {
    return type;
  }

  public String getWenma() {
    return wenma;
  }

  public String getZhongDuHe() {
    return zhongDuHe;
  }

  public String getZhongDuHeZhong() {
    return zhongDuHeZhong;
  }

  public String getZhongDuHeZhu() {
    return zhongDuHeZhu;
  }

  public void parse() {

  }

  public void setBai(String bai) {
    this.bai = bai;
  }

  public void setBaiZhong(String baiZhong) {
    this.baiZhong = baiZhong;
  }

  public void setBaiZhu(String baiZhu) {
    this.baiZhu = baiZhu;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setDingBai(String dingBai) {
    this.dingBai = dingBai;
  }

  public void setDingGe(String dingGe) {
    this.dingGe = dingGe;
  }

  public void setDingQian(String dingQian) {
    this.dingQian = dingQian;
  }

  public void setDingShi(String dingShi) {
    this.dingShi = dingShi;
  }

  public void setGe(String ge) {
    this.ge = ge;
  }

  public void setGeZhong(String geZhong) {
    this.geZhong = geZhong;
  }

  public void setGeZhu(String geZhu) {
    this.geZhu = geZhu;
  }

  public void setLastInfo(String lastInfo) {
    this.lastInfo = lastInfo;
  }

  public void setLastMatch(String lastMatch) {
    this.lastMatch = lastMatch;
  }

  public void setParseEntity(ResultSpanFactory parseEntity) {
    this.parseEntity = parseEntity;
  }

  public void setQian(String qian) {
    this.qian = qian;
  }

  public void setQianZhong(String qianZhong) {
    this.qianZhong = qianZhong;
  }

  public void setQianZhu(String qianZhu) {
    this.qianZhu = qianZhu;
  }

  public void setRen2(String ren2) {
    this.ren2 = ren2;
  }

  public void setRen3(String ren3) {
    this.ren3 = ren3;
  }

  public void setShaBai(String shaBai) {
    this.shaBai = shaBai;
  }

  public void setShaGe(String shaGe) {
    this.shaGe = shaGe;
  }

  public void setShaQian(String shaQian) {
    this.shaQian = shaQian;
  }

  public void setShaShi(String shaShi) {
    this.shaShi = shaShi;
  }

  public void setShi(String shi) {
    this.shi = shi;
  }

  public void setShiZhong(String shiZhong) {
    this.shiZhong = shiZhong;
  }

  public void setShiZhu(String shiZhu) {
    this.shiZhu = shiZhu;
  }

  public void setSishu(String sishu) {
    this.sishu = sishu;
  }

  public void setTbswHe(String tbswHe) {
    this.tbswHe = tbswHe;
  }

  public void setTbswHeZhong(String tbswHeZhong) {
    this.tbswHeZhong = tbswHeZhong;
  }

  public void setTbswHeZhu(String tbswHeZhu) {
    this.tbswHeZhu = tbswHeZhu;
  }

  public void setTouWeiHe(String touWeiHe) {
    this.touWeiHe = touWeiHe;
  }

  public void setTouWeiHeZhong(String touWeiHeZhong) {
    this.touWeiHeZhong = touWeiHeZhong;
  }

  public void setTouWeiHeZhu(String touWeiHeZhu) {
    this.touWeiHeZhu = touWeiHeZhu;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setWenma(String wenma) {
    this.wenma = wenma;
  }

  public void setZhongDuHe(String zhongDuHe) {
    this.zhongDuHe = zhongDuHe;
  }

  public void setZhongDuHeZhong(String zhongDuHeZhong) {
    this.zhongDuHeZhong = zhongDuHeZhong;
  }

  public void setZhongDuHeZhu(String zhongDuHeZhu) {
    this.zhongDuHeZhu = zhongDuHeZhu;
  }
}
