package com.galvevio.mobile.bean;

/**
 * Placeholder for a body-composition entry; the screen only declares a field of this type.
 */
public class Tichengfen {
}
