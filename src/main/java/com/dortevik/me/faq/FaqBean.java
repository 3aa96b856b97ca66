package com.dortevik.me.faq;

/**
 * One FAQ entry: its id, the question and the answer.
 */
public class FaqBean {
    private String faqId, question, answer;

    public FaqBean(String faqId, String question, String answer) {
        this.faqId = faqId;
        this.question = question;
        this.answer = answer;
    }

    public String getFaqId() {
        return faqId;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
