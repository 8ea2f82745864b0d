// Stand-in for the recorder maker's tool library (com.mob): a marker for classes whose members
// are kept whole.
package com.mob.tools.proguard;

public interface ProtectedMemberKeeper {
}
