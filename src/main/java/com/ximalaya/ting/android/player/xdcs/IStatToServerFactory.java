/*
 * Supplies IStatToServer instances; an implementation decides whether each call returns a new one.
 */
package com.ximalaya.ting.android.player.xdcs;

/**
 * Gives the player a fresh IStatToServer for each request.
 */
public interface IStatToServerFactory {
    IStatToServer getStatToServer();
}
