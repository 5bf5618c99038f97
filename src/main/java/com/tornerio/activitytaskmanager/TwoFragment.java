/*
 * Empty public class with no fields, methods or declared supertype.
 */
package com.tornerio.activitytaskmanager;

public class TwoFragment {
}
