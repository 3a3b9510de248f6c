/*
 * Declares an empty abstract base type with no members.
 */
package com.jaldevel.library;

public abstract class TaskCreateInfo {
}
