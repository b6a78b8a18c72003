// Replacement for Firebase JobDispatcher's job parameters; the plug-in reads none of them.
package com.firebase.jobdispatcher;

public class JobParameters {
}
