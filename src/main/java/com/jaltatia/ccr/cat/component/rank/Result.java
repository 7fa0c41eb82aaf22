package com.jaltatia.ccr.cat.component.rank;

/**
 * A result's rank with another result and it
 * is one of following:<br>
 *   MISMATCH: do not match db, but can not be compared.<br>
 *   LESSTHAN: is less than db.<br>
 *   EQUAL: is equal to db.<br>
 *   GREATTHAN: is great than db.<br>
 * 
 */
public enum Result {
    MISMATCH, LESSTHAN, EQUAL, GREATTHAN
}
