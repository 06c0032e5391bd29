package com.cysano.adadapter;

/**
 * Values shared by the dialogs in com.cysano.adadapter.utils.
 */
public class Constans {

    /** The contact number that ActionDialog's tv_link dials. */
    public static final String AdLinkNum = "4001234567";

    /** The page that ActionDialog's banner opens in BaseWebViewActivity. */
    public static final String AdLinkUrl = "https://www.example.com/";
}
