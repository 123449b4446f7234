/*
 * Holds one chat rule row: an id, the search text, an answer, an action and a no-action value,
 * plus sender and message time. All are fixed after construction apart from same-package field
 * access.
 */
package com.belrorex.ebisx_android.models;

public class SuperBotChatRulesModel {
    int unique_id;
    String searchtext;
    String ai_answer;
    String ai_action;
    String ai_no_action;
    String sender;
    String msgdatetime;

    public SuperBotChatRulesModel(int unique_id,
                          String searchtext,
                          String ai_answer,
                          String ai_action,
                          String ai_no_action,
                          String sender,
                          String msgdatetime) {
        this.unique_id = unique_id;
        this.searchtext = searchtext;
        this.ai_answer = ai_answer;
        this.ai_action = ai_action;
        this.ai_no_action = ai_no_action;
        this.sender = sender;
        this.msgdatetime = msgdatetime;
    }

    public int getUnique_id(){ return unique_id; }
    /**
     * Getter names keep the field names in lower case after get, such as getsearchtext and
     * getai_answer, so lookups that expect getSearchtext will not find them.
     */
    public String getsearchtext(){ return searchtext; }
    public String getai_answer(){ return ai_answer; }
    public String getai_action(){ return ai_action; }

    public String getai_no_action(){ return ai_no_action; }

    public String getsender(){ return sender; }
    public String getmsgdatetime(){ return msgdatetime; }
}
