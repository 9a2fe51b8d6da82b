/*
 * Holds one breed's id, name and letter, and orders breeds by the first letter for an indexed
 * list.
 */
package com.fensarel.pet.bean;

/**
 * A pet breed of pet.category, with its initial letter; sorts by that letter ("#" for none, last).
 */
public class PetSYInfo implements Comparable<PetSYInfo> {
    private String category_id;
    private String name;
    private String letter;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    @Override
    public int compareTo(PetSYInfo another) {
        // Compares the derived keys as strings; a null argument throws NullPointerException, and
        // breeds sharing a first letter compare as equal.
        return key().compareTo(another.key());
    }

    private String key() {
        // Takes the first character upper-cased, so "b" and "B" tie; null or empty becomes "~",
        // which sorts after "Z", while "#" sorts before "A".
        return letter == null || letter.isEmpty() ? "~" : letter.substring(0, 1).toUpperCase();
    }
}
