/*
 * Keeps channels in memory in three maps: id to channel, name to id, and name to descriptor. A
 * channel and its descriptor are therefore joined only through the channel's name. One read-write
 * lock guards the public methods. update and updateMeta check under the read lock and again under
 * the write lock before inserting, so two racing callers cannot both add the same id or descriptor
 * name. Ids come from one monotonic counter shared by nextChannelId and both register methods.
 */
package com.talvenia.platform.channel.registry;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.utils.MonotonicInteger;
import com.talvenia.platform.utils.SparseArray;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SimpleChannelRegistry implements ChannelRegistry {

	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	
	private final SparseArray<Channel> idChannelMap = new SparseArray<Channel>();
	private final HashMap<String, Integer> stringChannelMap = new HashMap<String, Integer>();
	private final HashMap<String, ChannelDescriptor> stringChannelDescriptorMap = new HashMap<String, ChannelDescriptor>();
	
	private final MonotonicInteger mon = new MonotonicInteger();

	/**
	 * Takes no lock and does no duplicate check, so the registry must be filled this way before
	 * other threads can see it, as the factory's static block does.
	 */
	Channel registerChannel(Channel channel){
		idChannelMap.append(channel.getId(), channel);
		stringChannelMap.put(channel.getName(), channel.getId());
		return channel;
	}
	
	/**
	 * Unlike updateMeta, this overwrites any descriptor already stored under the name.
	 */
	ChannelDescriptor registerChannelDescriptor(ChannelDescriptor channelDescriptor){
		stringChannelDescriptorMap.put(channelDescriptor.getName(), channelDescriptor);
		return channelDescriptor;
	}
	
	public List<Channel> listAllChannels(){
		try {
			lock.readLock().lock();
			return idChannelMap.getTypedValues();
		}
		finally {
			lock.readLock().unlock();
		}
	}
	
	public int nextChannelId(){
		return mon.nextInteger();
	}

	/**
	 * The id wins whenever it is 0 or more. A channel with id 3 and name x is looked up by id 3
	 * alone and its name is ignored; only an id below 0 falls back to the name.
	 */
	public final Channel validate(Channel channel) {
		check(channel);
		Channel found;
		if (channel.getId() > -1) {
			found = validate(channel.getId());
		}
		else if (channel.getName() != null) {
			found = validate(channel.getName());
		}
		else {
			throw new IllegalArgumentException("Channel is invalid: " + channel);
		}
		return found;
	}

	public final Channel validate(int channelId) {
		Channel chn;
		try {
		    lock.readLock().lock();
			chn = idChannelMap.get(channelId);
		}
		finally{
			lock.readLock().unlock();
		}
		return chn;
	}

	public final Channel validate(String channelName) {
		try {
	        lock.readLock().lock();
    		if (!stringChannelMap.containsKey(channelName))
    		    return null;
        	return idChannelMap.get(stringChannelMap.get(channelName));
		}
        finally {
            lock.readLock().unlock();
        }
	}

	/**
	 * Only the channel's name is used, so its id is never compared with this registry's entry.
	 */
	public ChannelDescriptor validateMeta(Channel channel) {
		check(channel);
		try {
	        lock.readLock().lock();
            return stringChannelDescriptorMap.get(channel.getName());
		}
		finally {
		    lock.readLock().unlock();
		}
	}
	
	/**
	 * Inserts only when the id is free; an entry already held for the id is never replaced, and
	 * false is returned with nothing changed.
	 */
	public boolean update(Channel channel){

		check(channel);
		Object existing;
		try{
			lock.readLock().lock();
			existing = idChannelMap.get(channel.getId());
		}
		finally{
			lock.readLock().unlock();
		}
		boolean result;
		if(existing != null){
			result = false;
		}
		else{
			try{
				lock.writeLock().lock();
				// Checked again, as another thread may have added this id since the read.
				if (idChannelMap.get(channel.getId()) != null) {
					return false;
				}
				idChannelMap.put(channel.getId(), channel);
				stringChannelMap.put(channel.getName(), channel.getId());
			}
			finally{
				lock.writeLock().unlock();
			}
			result = true;
		}
		
		return result;
	}
	
	private void check(final Channel channel) {
		if (channel == null) {
			throw new IllegalArgumentException("Channel cannot be null");
		}
	}
	private void check(final ChannelDescriptor channelDescriptor) {
        if (channelDescriptor == null) {
            throw new IllegalArgumentException("ChannelDescriptor cannot be null");
        }
    }
	
	/**
	 * The channel's own id is discarded and a fresh one is taken from mon, so a channel copied
	 * from another registry may be stored under a different id. The descriptor is stored only if
	 * the channel was added, and updateMeta keeps any descriptor already held under that name.
	 */
	public boolean register(Channel channel, ChannelDescriptor channelDescriptor){
		check(channel);
		check(channelDescriptor);
		if(!channel.getName().equals(channelDescriptor.getName())){
			throw new IllegalArgumentException("Incompatible Channel " + channel.getName() + " and ChannelDescriptor " + channelDescriptor);
		}
		int newId = mon.nextInteger();
		boolean ret = update(channel.clone(newId));
		if(ret){
			updateMeta(channelDescriptor);
		}
		return ret;
	}

	@Override
	public Channel register(String channelName) {
		if (channelName == null || "".equals(channelName)) {
			throw new IllegalArgumentException("Channel cannot be null");
		}
		Channel channel = new Channel(channelName, mon.nextInteger());
		boolean ret = update(channel);
		if (ret) {
			// Success needs both the archetype channel and its descriptor in this registry. Any
			// other outcome, including update returning false, ends in the RuntimeException below.
			if (channel.getArchetypeName() != null) {
				Channel arch = validate(channel.getArchetypeName());
				ChannelDescriptor cd = arch == null ? null : validateMeta(arch);
				if (cd != null) {
					updateMeta(cd.clone(channelName));
					return channel;
				} else {
					Logger.error("Could not find archetype for channel: " + channel.getArchetypeName());
				}
			} else {
				Logger.error("Channel has no archetype: " + channel);
			}
			// Not left registered without a descriptor.
			remove(channel);
		}
        throw new RuntimeException("Could not register channel");
}
	
	/**
	 * Insert-only: if a descriptor already exists under the name, it returns false and keeps the
	 * old descriptor.
	 */
	public boolean updateMeta(ChannelDescriptor channelDescriptor){
		check(channelDescriptor);
		boolean containsKey;
		try{
			lock.readLock().lock();
			containsKey = stringChannelDescriptorMap.containsKey(channelDescriptor.getName());
		}
		finally{
			lock.readLock().unlock();
		}
		boolean result;
		if(containsKey){
			result = false;
		}
		else{
			try{
				lock.writeLock().lock();
				// Checked again, as another thread may have stored this name since the read.
				if (stringChannelDescriptorMap.containsKey(channelDescriptor.getName())) {
					return false;
				}
				stringChannelDescriptorMap.put(channelDescriptor.getName(), channelDescriptor);
			}
			finally{
				lock.writeLock().unlock();
			}
			result = true;
		}
		
		return result;
	}

	/**
	 * Existence is checked by id, but the name and descriptor entries are removed by the passed
	 * channel's name, so that name must match the stored one for all three maps to be cleared.
	 */
	public boolean remove(Channel channel){
		
		check(channel);
		Object existing;
		try{
			lock.readLock().lock();
			existing = idChannelMap.get(channel.getId());
		}
		finally{
			lock.readLock().unlock();
		}
		boolean result;
		// Only a registered channel can be removed
		if(existing == null){
			result = false;
		}
		else{
			try{
				lock.writeLock().lock();
				idChannelMap.remove(channel.getId());
				stringChannelMap.remove(channel.getName());
				stringChannelDescriptorMap.remove(channel.getName());
			}
			finally{
				lock.writeLock().unlock();
			}
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void persist() throws IOException{
		// Always throws UnsupportedOperationException rather than IOException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void copyAll(ChannelRegistry other) {
		// Each channel is registered again under a new id from this registry's counter. A channel
		// with no descriptor in the other registry makes check throw IllegalArgumentException, and
		// the copy stops part way.
		for(Channel c: other.listAllChannels()){
			ChannelDescriptor cd = other.validateMeta(c);
			register(c, cd);
		}
		
	}

}
