package com.selrovia.hospital.bean;

/**
 * A hospital in the searchable list: its id, name and the first pinyin letter it is sorted and
 * grouped by ("#" when that is not A-Z).
 */
public class SortBean {
    private String id;
    private String name;
    private String sortLetters;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
