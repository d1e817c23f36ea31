package com.elnotra.data;

/**
 * A security question and, when a user saves it, the answer.
 */
public class PasswordQuestion {

    protected String answer;
    protected String question;

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String value) {
        this.answer = value;
    }

    public void setQuestion(String value) {
        this.question = value;
    }

}
