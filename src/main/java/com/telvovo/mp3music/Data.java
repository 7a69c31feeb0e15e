package com.telvovo.mp3music;

/** Settings: the catalogue that RA lists, here the catalogue stand-in on this machine (see README). */
public class Data {
    public static String main = "http://localhost:8089/tracks?search=blue sky";
}
