/*
 * Stand-in for the Tencent MTA statistics SDK's per-report settings. The tree only passes it
 * through, so it holds nothing.
 */
package com.tencent.stat;

public class StatSpecifyReportedInfo {
}
