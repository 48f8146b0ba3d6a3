/*
 * Runs CmccOmpInit.verify on verifyTarget and verifyData and stores the outcome in the shared
 * static verified flag.
 */
package com.cmcc.omp.security;

final class CheckInitThread extends Thread {

    @Override
    public final void run() {
    	CmccOmpInit.verified = CmccOmpInit.verify(CmccOmpInit.verifyTarget, CmccOmpInit.verifyData);
    }
}
