/*
 * Stand-in for the vivo push client's action callback (vendor push service): state 0 = success.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
