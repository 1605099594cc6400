/*
 * A plain mutable record of one domain (its name, the id of its Profil and its use count) that
 * sorts by that count, highest first.
 */
package de.ralbevan.sesam.model;

/**
 * A stored domain. Gson writes these fields to sesam.json.
 */
public class Domain implements Comparable<Domain> {
    private String name;
    private int profilID;
    private int usecount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProfilID() {
        return profilID;
    }

    public void setProfilID(int profilID) {
        this.profilID = profilID;
    }

    public int getUsecount() {
        return usecount;
    }

    public void setUsecount(int usecount) {
        this.usecount = usecount;
    }

    /**
     * The most-used domain comes first.
     */
    @Override
    public int compareTo(Domain other) {
        // The arguments are swapped to get descending order. A domain used 5 times compared with
        // one used 2 gives Integer.compare(2, 5) = -1, so it sorts first; equal counts give 0.
        return Integer.compare(other.usecount, usecount);
    }

    /**
     * Spinners and lists show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
