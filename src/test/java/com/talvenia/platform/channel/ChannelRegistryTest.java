/*
 * Checks the channel registries once PlatformServer.initApplication has set them up. The default
 * registry must hold every channel of the initial registry with equal descriptors. A
 * SimpleChannelRegistry must refuse a descriptor under another channel's name and a name with no
 * archetype descriptor. The rpm descriptor must format values and map them to display ranges.
 */
package com.talvenia.platform.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import standin.server.PlatformServer;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.meta.DisplayRange;
import com.talvenia.platform.channel.registry.ChannelRegistry;
import com.talvenia.platform.channel.registry.ChannelRegistryFactory;
import com.talvenia.platform.channel.registry.SimpleChannelRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChannelRegistryTest {

	private static final String RPM = "clickdrivedemo:demoCar:auto.obdii.rpm";

	@BeforeClass
	public static void init() {
		PlatformServer.initApplication();
	}

	@Test
	public void serverRegistryStartsAsCopyOfInitial() {
		ChannelRegistry initial = ChannelRegistryFactory.initialChannelRegistry();
		ChannelRegistry def = ChannelRegistryFactory.defaultChannelRegistry();
		for (Channel c : initial.listAllChannels()) {
			// Each channel is looked up by name in the default registry, and its descriptor is
			// compared with the initial one by equals.
			assertEquals(c.getName(), def.validate(c.getName()).getName());
			assertEquals(initial.validateMeta(c), def.validateMeta(def.validate(c.getName())));
		}
		assertNull(def.validate("clickdrivedemo:demoCar:no.such"));
	}

	@Test
	public void registerRefusesMismatchAndDuplicates() {
		SimpleChannelRegistry r = new SimpleChannelRegistry();
		ChannelRegistry initial = ChannelRegistryFactory.initialChannelRegistry();
		Channel rpm = initial.validate(RPM);
		ChannelDescriptor cd = initial.validateMeta(rpm);
		try {
			// The descriptor belongs to the rpm channel, so pairing it with another name must
			// throw IllegalArgumentException.
			r.register(new Channel("clickdrivedemo:demoCar:other", 0), cd);
			fail("descriptor of another name is refused");
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(r.register(rpm, cd));
		Channel stored = r.validate(RPM);
		// Updating the channel exactly as stored must return false.
		assertFalse(r.update(stored));
		assertTrue(r.remove(stored));
		assertNull(r.validate(RPM));
		// After removal, neither the channel nor its descriptor can be found.
		assertNull(r.validateMeta(stored));

		String noArchetype = "clickdrivedemo:demoCar:no.such";
		try {
			r.register(noArchetype);
			fail("a name without an archetype descriptor is refused");
		} catch (RuntimeException expected) {
		}
		// The refused registration must leave nothing behind under that name.
		assertNull(r.validate(noArchetype));
	}

	@Test
	public void descriptorFormatsAndFindsDisplayRange() {
		ChannelRegistry initial = ChannelRegistryFactory.initialChannelRegistry();
		ChannelDescriptor rpm = initial.validateMeta(initial.validate(RPM));
		assertEquals("2500.0", rpm.formatData(2500));
		assertNotNull(rpm.getDisplayType(6000));
		// By these assertions, the rpm ranges start at 6000 and stop below 8000, and 7999.9 lies
		// in the HIGH range; 5999 and 8000 fall outside every range.
		assertEquals(DisplayRange.Type.HIGH, rpm.getDisplayType(7999.9).getDisplayType());
		assertNull(rpm.getDisplayType(8000));
		assertNull(rpm.getDisplayType(5999));
	}
}
