package com.tencent.stat.lbs;

// Stand-in for a type of Tencent's statistics SDK (it can't be had here), which its LocationHandler
// passes on to StatLbsClient.
public class StatUser {
}
