/*
 * Holds six text values named studyCenter, onlineAnswer, buyServer, mathematics, english and
 * chinese, and exposes them only through getters. With no setters or constructor, each stays null
 * unless filled by reflection, so readers should expect null.
 */
package com.norveto.pengyun_domybox.bean;

public class HomeWorkGuidanceBean {

    private String studyCenter;
    private String onlineAnswer;
    private String buyServer;
    private String mathematics;
    private String english;
    private String chinese;

    public String getStudyCenter() {
        return studyCenter;
    }

    public String getOnlineAnswer() {
        return onlineAnswer;
    }

    public String getBuyServer() {
        return buyServer;
    }

    public String getMathematics() {
        return mathematics;
    }

    public String getEnglish() {
        return english;
    }

    public String getChinese() {
        return chinese;
    }
}
