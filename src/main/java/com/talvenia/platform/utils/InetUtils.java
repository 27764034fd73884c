/*
 * Resolves a host name or address and tests reachability within 1000 ms.
 */
package com.talvenia.platform.utils;

import java.io.IOException;
import java.net.InetAddress;

public class InetUtils {

	public static final boolean ping(String address) throws IOException {
		return InetAddress.getByName(address).isReachable(1000);
	}
}
