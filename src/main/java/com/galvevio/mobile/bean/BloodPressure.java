package com.galvevio.mobile.bean;

/**
 * Placeholder for a blood-pressure entry; the screens only declare a field of this type.
 */
public class BloodPressure {
}
