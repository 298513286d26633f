/*
 * A name-value pair with an isFile flag, which stays false unless the three-argument constructor
 * sets it; ints become decimal text, so 5 is stored as "5".
 */
package me.evtatia.app.model;

import org.apache.http.message.BasicNameValuePair;

public class PairMode extends BasicNameValuePair {

    public PairMode(String k, String v) {
        super(k, v);
    }

    public PairMode(String k, int v) {
        super(k, v + "");
    }

    public PairMode(String k, String v, boolean isFile) {
        super(k, v);
        this.isFile = isFile;
    }

    public boolean isFile;
}
