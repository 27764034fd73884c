/*
 * Converts Response objects to byte frames and back. serializeResponse writes a four-byte request
 * id with Bits.writeInt, one type byte from the Response.Type ordinal, and then a body chosen by
 * type. deserializeResponse reads the same three parts in that order and sets the id on the
 * rebuilt object last. serializeStream and packLegacyStream wrap bytes that are already encoded in
 * STREAM and LEGACY frames. The methods share the inherited out, packer and unpacker, so each
 * serialize call begins by resetting out.
 */
package com.talvenia.platform.responses.serialization;

import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.ChannelData;
import com.talvenia.platform.channel.SubscriptionResponse;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.meta.DisplayRange;
import com.talvenia.platform.channel.meta.Unit;
import com.talvenia.platform.data.DataType;
import com.talvenia.platform.data.NumericList;
import com.talvenia.platform.data.StringList;
import com.talvenia.platform.data.TypedData;
import com.talvenia.platform.responses.ChannelDataResponse;
import com.talvenia.platform.responses.ChannelInformation;
import com.talvenia.platform.responses.DataResponse;
import com.talvenia.platform.responses.ErrorResponse;
import com.talvenia.platform.responses.Ok;
import com.talvenia.platform.responses.Pong;
import com.talvenia.platform.responses.Response;
import com.talvenia.platform.responses.Stream;
import com.talvenia.platform.responses.Subscription;
import com.talvenia.platform.responses.UserResponse;
import com.talvenia.platform.serialization.ArrayIO;
import com.talvenia.platform.serialization.CommsMessagePacker;
import com.talvenia.platform.user.User;
import com.talvenia.platform.utils.Bits;
import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Serialize and de-serialize data in Response format
 */
public final class ResponseMessagePacker extends CommsMessagePacker {

	/**
	 * The id occupies the first four bytes, so the unpacker is wrapped past them and the type byte
	 * comes next; a type byte of 3, for example, selects PONG. The id is applied only after the
	 * body is built, because for a Stream it is setRequestId that creates the ChannelData. Any
	 * failure, such as fewer than four bytes or a type byte beyond the last Type, logs the whole
	 * array and is rethrown as IOException.
	 */
	public final Response deserializeResponse(byte[] data) throws IOException {

		try {

			int requestId = Bits.toInt(data);
			unpacker.wrap(data, 4, data.length - 4);

			Response.Type type = Response.Type.values()[unpacker.readByte()];

			Response r = _deserializeResponse(data, type);
			r.setRequestId(requestId);
			return r;

		} catch (Exception e) {
			Logger.error("Exception when unpacking: " + Arrays.toString(data));
			Logger.error(e);
			throw new IOException(e);
		}

	}

	/**
	 * Reads body fields in exactly the order _serializeResponse writes them for the same type,
	 * starting just after the type byte.
	 */
	private final Response _deserializeResponse(final byte[] data, Response.Type type) throws IOException {
		Response response;
		switch (type) {
		case OK:
			final NumericList otd = (NumericList) readTypedData();
			// An empty result list maps to a new Ok like Ok.OK, whose request id is not shared.
			if (otd.size() == 0) {
				response = new Ok();
			} else {
				response = new Ok(otd);
			}
			break;
		case ERROR:
			final int erCode = unpacker.readInt();
			final String erTxt = unpacker.readString();
			response = new ErrorResponse(erCode, erTxt);
			break;
		case USER:
			final User u = readUser();
			final String s = unpacker.readBoolean() ? unpacker.readString() : null;
			response = new UserResponse(u, s);
			break;
		case PONG:
			final int poIndex = unpacker.readInt();
			response = new Pong(poIndex);
			break;
		case CHANNEL_DATA_RESPONSE:
			unpacker.resetReadByteCount();
			// The body repeats the request id, and this copy goes into the constructor.
			// ChannelDataResponse.getRequestId returns it rather than the base class id that
			// deserializeResponse sets afterwards.
			final int drReqId = unpacker.readInt();
			final Channel drCn = readChannel();
			final TypedData cdrTd = readTypedData();
			response = new ChannelDataResponse(new ChannelData(drCn, cdrTd), drReqId);
			break;
		case SUBSCRIPTION:
			final Channel sbCn = readChannel();
			final ChannelDescriptor sbCd = readChannelDescriptor();
			TypedData sbTd = null;
			if (unpacker.readBoolean()) {
				// skip the five header bytes before the cached data
				unpacker.readByte();
				unpacker.readByte();
				unpacker.readByte();
				unpacker.readByte();
				unpacker.readByte();
				TypedData cachedData = readTypedData();
				// The cached data is routed through a Stream keyed by the channel id and then
				// taken back out of that Stream's ChannelData.
				Stream cachedStream = new Stream(cachedData);
				cachedStream.setRequestId(sbCn.getId());
				sbTd = cachedStream.getResponse().getData();
			}
			response = new Subscription(new SubscriptionResponse(sbCn, sbTd, sbCd));
			break;
		case STREAM:
			final TypedData sTd = readTypedData();
			// This Stream has no ChannelData yet; the setRequestId call in deserializeResponse
			// creates it.
			response = new Stream(sTd);
			break;
		case LEGACY:
			response = readLegacyStream();
			break;
		case CHANNEL_INFO:
			final Channel ciCn = readChannel();
			final ChannelDescriptor ciCd = readChannelDescriptor();
			response = new ChannelInformation(ciCn, ciCd);
			break;
		case DATA_RESPONSE:
			final TypedData drTd = readTypedData();
			response = new DataResponse(drTd);
			break;
		default:
			response = null;
		}
		return response;
	}

	/**
	 * Writes the request id, then the type byte, then the body. For a Stream, getRequestId only
	 * works once setRequestId has run.
	 */
	public final byte[] serializeResponse(Response response) throws IOException {
		out.reset();
		Bits.writeInt(out, response.getRequestId());
		packer.write((byte) (response.getResponseType().ordinal()));
		_serializeResponse(response);
		return out.toByteArray();
	}

	/**
	 * Writes only the body. Each case must mirror the matching case in _deserializeResponse field
	 * by field and in the same order, and types with no case here write nothing after the header.
	 */
	private final void _serializeResponse(Response response) throws IOException {
		switch (response.getResponseType()) {
		case OK:
			writeTypedData(((Ok) response).getResults());
			break;
		case ERROR:
			packer.write(((ErrorResponse) response).getErrorCode());
			packer.write(((ErrorResponse) response).getErrorString());
			break;
		case USER:
			writeUser(((UserResponse) response).getUser());
			if (((UserResponse) response).getSessionId() != null) {
				packer.write(true);
				packer.write(((UserResponse) response).getSessionId());
			} else {
				packer.write(false);
			}
			break;
		case PONG:
			packer.write(((Pong) response).getIndex());
			break;
		case CHANNEL_DATA_RESPONSE:
			// Writes the request id a second time inside the body, so a CHANNEL_DATA_RESPONSE
			// frame carries it twice.
			packer.write(((ChannelDataResponse) response).getRequestId());
			writeChannel(((ChannelDataResponse) response).getResponse().getChannel());
			writeTypedData(((ChannelDataResponse) response).getResponse().getData());
			break;
		case SUBSCRIPTION:
			writeChannel(((Subscription) response).getResponse().getChannel());
			writeChannelDescriptor(((Subscription) response).getResponse().getMetaData());
			// The data goes straight to out instead of through writeTypedData, and the reader
			// skips five bytes before calling readTypedData, so both sides must change together.
			boolean hasData = ((Subscription) response).getResponse().getData() != null;
			packer.write(hasData);
			if (hasData) {
				out.write(((Subscription) response).getResponse().getData());
			}
			break;
		case STREAM:
			// A raw Stream leaves out the first four bytes of its array, so a 10-byte raw array
			// adds 6 bytes after the header.
			if (((Stream) response).isRaw()) {
				byte[] rawStream = ((Stream) response).getRawData();
				out.write(rawStream, 4, rawStream.length - 4);
			} else {
				writeTypedData(((Stream) response).getResponse().getData());
			}
			break;
		case CHANNEL_INFO:
			writeChannel(((ChannelInformation) response).getChannel());
			writeChannelDescriptor(((ChannelInformation) response).getMeta());
			break;
		case DATA_RESPONSE:
			writeTypedData(((DataResponse) response).getResponse());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a STREAM frame around bytes that are already encoded: the id goes through
	 * packer.write, then the STREAM type byte, then the data unchanged.
	 */
	public final byte[] serializeStream(int id, byte[] data) throws IOException {
		out.reset();
		packer.write(id);
		packer.write((byte) Response.Type.STREAM.ordinal());
		out.write(data);
		return out.toByteArray();
	}

	/**
	 * Writes fields in the fixed order readChannelDescriptor follows: five strings (the unit by
	 * name only), min and max, precision, major and minor tick, then an optional display-range
	 * array. Number values are narrowed to float, so a double 0.1 comes back as the float nearest
	 * 0.1.
	 */
	private final void writeChannelDescriptor(ChannelDescriptor cd) throws IOException {
		packer.write(cd.getName());
		packer.write(cd.getDisplayName());
		packer.write(cd.getDefaultUnit().getName());
		packer.write(cd.getDescription());
		packer.write(cd.getToolTip());
		packer.write(cd.getMinValue().floatValue());
		packer.write(cd.getMaxValue().floatValue());
		packer.write(cd.getPrecision());
		packer.write(cd.getMajorTickValue().floatValue());
		packer.write(cd.getMinorTickValue().floatValue());
		// A null range list writes false and nothing more. An empty list writes true and a
		// zero-length array, so the reader returns an empty list rather than null.
		boolean hasDr = cd.getDisplayRanges() != null;
		packer.write(hasDr);
		if (hasDr) {
			packer.writeArrayBegin(cd.getDisplayRanges().size());
			for (DisplayRange dr : cd.getDisplayRanges()) {
				// Each range is a three-element array: the type ordinal as a byte, then min, then
				// max.
				packer.writeArrayBegin(3);
				packer.write((byte) dr.getDisplayType().ordinal());
				packer.write(dr.getMinValue().floatValue());
				packer.write(dr.getMaxValue().floatValue());
				packer.writeArrayEnd(true);
			}
			packer.writeArrayEnd(true);
		}
	}

	/**
	 * Mirrors writeChannelDescriptor. The Unit is rebuilt from its name alone, and the constructor
	 * takes the ranges before the tick values even though they are read after them.
	 */
	private final ChannelDescriptor readChannelDescriptor() throws IOException {
		String name = unpacker.readString();
		String displayName = unpacker.readString();
		String unitName = unpacker.readString();
		Unit unit = new Unit(unitName);
		String description = unpacker.readString();
		String tooltip = unpacker.readString();

		float minValue = unpacker.readFloat();
		float maxValue = unpacker.readFloat();
		int precision = unpacker.readInt();
		float majorTickValue = unpacker.readFloat();
		float minorTickValue = unpacker.readFloat();
		boolean hasDr = unpacker.readBoolean();
		List<DisplayRange> ranges = null;
		if (hasDr) {
			int len = unpacker.readArrayBegin();
			ranges = new LinkedList<DisplayRange>();
			for (int i = 0; i < len; i++) {
				unpacker.readArrayBegin();
				// This byte indexes DisplayRange.Type, so the order of its constants is part of
				// the format.
				DisplayRange.Type dt = DisplayRange.Type.values()[unpacker.readByte()];
				float dMin = unpacker.readFloat();
				float dMax = unpacker.readFloat();
				unpacker.readArrayEnd(true);
				ranges.add(new DisplayRange(dt, Float.valueOf(dMin), Float.valueOf(dMax)));
			}
			unpacker.readArrayEnd(true);
		}
		return new ChannelDescriptor(name, displayName, unit, description, tooltip, minValue, maxValue,
				precision, ranges, majorTickValue, minorTickValue);
	}

	/**
	 * Packs the given data as a legacy stream response.
	 */
	public final byte[] packLegacyStream(int id, byte[] data) throws IOException {
		// Same layout as serializeStream but tagged LEGACY, so the appended bytes must be in the
		// form readLegacyStream parses.
		out.reset();
		packer.write(id);
		packer.write((byte) Response.Type.LEGACY.ordinal());
		out.write(data);
		return out.toByteArray();
	}

	/**
	 * Reads and discards one int, then reads an int that indexes DataType. STRING_ARRAY reads a
	 * string list and any other type reads a numeric list of that type. The returned Stream still
	 * needs setRequestId before its request id can be read.
	 */
	public final Stream readLegacyStream() throws IOException {
		unpacker.readInt();
		DataType type = DataType.values()[unpacker.readInt()];
		TypedData td;
		if (type == DataType.STRING_ARRAY) {
			List<String> data = ArrayIO.readStringArray(unpacker);
			td = new StringList(data);
		} else {
			List<? extends Number> data = ArrayIO.readNumericArray(type, unpacker);
			td = new NumericList(data);
		}
		return new Stream(td);
	}
}
