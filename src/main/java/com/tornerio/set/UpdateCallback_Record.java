/*
 * Callback whose single method hands an int position to the implementer.
 */
package com.tornerio.set;

public interface UpdateCallback_Record {
	public void updata_record(int position);
}
