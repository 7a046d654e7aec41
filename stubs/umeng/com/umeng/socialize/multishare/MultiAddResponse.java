// Stand-in for the umeng SDK (share): MultiAddResponse, the answer type of MultiAddRequest.
// The stand-in sends no requests, so no answer is ever built.
package com.umeng.socialize.multishare;

public class MultiAddResponse {
}
