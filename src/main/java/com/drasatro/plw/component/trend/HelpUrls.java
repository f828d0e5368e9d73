/*
 * Holds fixed web addresses of help pages as string constants, one per page, so other code can
 * refer to them by name. Two point into a help document directory; every articleUrl constant
 * points into one shared content directory and differs only in its file name.
 */
package com.drasatro.plw.component.trend;

/**
 * Fields of an interface are implicitly public, static and final, so these are compile-time
 * constants that callers copy into their own class files; editing one needs those callers
 * recompiled.
 */
public interface HelpUrls {
    /**
     * Points into the help document directory, as glvBookmarkUrl does.
     */
    String adminFaqUrl = "https://static.help-docs.example/document/help/adminfaq.html";
    /**
     * The article constants carry only numbered names and nothing in a name says which page it is,
     * so check the address itself before reusing one.
     */
    String articleUrl1 = "https://static.help-docs.example/resources/ueditor/content/html/20220706113648045617.html";
    String articleUrl2 = "https://static.help-docs.example/resources/ueditor/content/html/20220428155315068155.html";
    String articleUrl3 = "https://static.help-docs.example/resources/ueditor/content/html/20220428160253086266.html";
    String articleUrl4 = "https://static.help-docs.example/resources/ueditor/content/html/20220428160658095429.html";
    String articleUrl5 = "https://static.help-docs.example/resources/ueditor/content/html/20220428161606094601.html";
    String articleUrl6 = "https://static.help-docs.example/resources/ueditor/content/html/20220428163230018560.html";
    String articleUrl7 = "https://static.help-docs.example/resources/ueditor/content/html/20220428163956062422.html";
    String articleUrl8 = "https://static.help-docs.example/resources/ueditor/content/html/20220428164309039678.html";
    String articleUrl9 = "https://static.help-docs.example/resources/ueditor/content/html/20220428154201031822.html";
    String articleUrl10 = "https://static.help-docs.example/resources/ueditor/content/html/20220428154645036157.html";
    String articleUrl11 = "https://static.help-docs.example/resources/ueditor/content/html/20220428171054090569.html";
    String articleUrl12 = "https://static.help-docs.example/resources/ueditor/content/html/20220428171052073480.html";
    String articleUrl13 = "https://static.help-docs.example/resources/ueditor/content/html/20220428171050059691.html";
    String articleUrl14 = "https://static.help-docs.example/resources/ueditor/content/html/20220428171048025173.html";
    String articleUrl15 = "https://static.help-docs.example/resources/ueditor/content/html/20220428162152026057.html";
    String articleUrl16 = "https://static.help-docs.example/resources/ueditor/content/html/20220428161633057304.html";
    String articleUrl17 = "https://static.help-docs.example/resources/ueditor/content/html/20220428160643035578.html";
    String articleUrl18 = "https://static.help-docs.example/resources/ueditor/content/html/20220428154728034388.html";
    String articleUrl19 = "https://static.help-docs.example/resources/ueditor/content/html/20220428153451018279.html";
    String articleUrl20 = "https://static.help-docs.example/resources/ueditor/content/html/20220427161921089315.html";
    String articleUrl21 = "https://static.help-docs.example/resources/ueditor/content/html/20220428142256034393.html";
    String articleUrl22 = "https://static.help-docs.example/resources/ueditor/content/html/20220705170820077902.html";
    String articleUrl23 = "https://static.help-docs.example/resources/ueditor/content/html/20220705171349017480.html";
    /**
     * Declared between articleUrl23 and articleUrl24; the numbered names follow declaration order
     * only among the articleUrl constants.
     */
    String glvBookmarkUrl = "https://static.help-docs.example/document/help/glv_bookmark.html";
    String articleUrl24 = "https://static.help-docs.example/resources/ueditor/content/html/20220507173045072435.html";
    String articleUrl25 = "https://static.help-docs.example/resources/ueditor/content/html/20220706104145096934.html";
}
