package com.selrovia.hospital.activity;

/**
 * This class has no members and extends nothing, so it is not an Android activity.
 */
public class MagnifyActivity {}
