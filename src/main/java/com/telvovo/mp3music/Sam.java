/*
 * Mutable holder for one catalogue track: five String fields, each with a plain getter and setter
 * and no checks, so every field is null until it is set.
 */
package com.telvovo.mp3music;

/** One track of the catalogue. */
public class Sam {
    /**
     * Values stay exactly as given; nothing here parses, trims or validates them.
     */
    private String sname, surl, simg, stime, ssize;

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getSimg() {
        return simg;
    }

    public void setSimg(String simg) {
        this.simg = simg;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getSsize() {
        return ssize;
    }

    public void setSsize(String ssize) {
        this.ssize = ssize;
    }
}
