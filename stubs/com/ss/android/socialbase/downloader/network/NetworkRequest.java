package com.ss.android.socialbase.downloader.network;

/**
 * Stand-in for the downloader SDK's network request interface (not in the repo, not on Maven
 * Central): the type BaseNetworkRequest implements; nothing in the repo calls a member of it.
 */
public interface NetworkRequest {
}
