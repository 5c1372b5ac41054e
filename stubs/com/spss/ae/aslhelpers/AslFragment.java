/* Stand-in for the analytic server's ASL program fragment. */
package com.spss.ae.aslhelpers;

public interface AslFragment {
	String toASLText();
}
