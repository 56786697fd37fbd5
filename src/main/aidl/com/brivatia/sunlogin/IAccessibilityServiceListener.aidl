// Calls from the black-screen service back to the app when the accessibility service comes and goes.
package com.brivatia.sunlogin;

interface IAccessibilityServiceListener {
    void onConnect();
    void onDisconnect();
}
