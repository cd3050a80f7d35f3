/*
 * Enum of values for the Auto annotation; Insert is its only constant.
 */
package com.melveren.common.annotation.db;

public enum Type {
	Insert
}
