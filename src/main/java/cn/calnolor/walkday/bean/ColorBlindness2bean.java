/*
 * Plain holder, not a Bean subclass and not Serializable, that pairs a words string and two image
 * fields with a list of graded word choices.
 */
package cn.calnolor.walkday.bean;

import java.util.List;

public class ColorBlindness2bean {

    private String words;
    private List<DataBean> allWords;
    /**
     * img is an int while img2 is a String, so the two are read through different accessors and
     * hold different kinds of value.
     */
    private int img;
    private String img2;

    public List<DataBean> getAllWords() {
        return allWords;
    }

    public int getImg() {
        return img;
    }

    public String getImg2() {
        return img2;
    }

    public String getWords() {
        return words;
    }

    public void setAllWords(List<DataBean> allWords) {
        this.allWords = allWords;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public void setWords(String words) {
        this.words = words;
    }

    /**
     * Has only a two-argument constructor and no no-argument one, so each instance must be built
     * with both grade and selWords.
     */
    public static class DataBean {

        private int grade;
        private String selWords;

        public DataBean(int grade, String selWords) {
            this.grade = grade;
            this.selWords = selWords;
        }

        public int getGrade() {
            return grade;
        }

        public String getSelWords() {
            return selWords;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public void setSelWords(String selWords) {
            this.selWords = selWords;
        }
    }
}
