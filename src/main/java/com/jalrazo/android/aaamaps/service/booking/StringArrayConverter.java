/*
 * Turns a plain-text HTTP body into a List of strings for the REST adapter by joining all its
 * lines and splitting the result on the pipe character.
 */
package com.jalrazo.android.aaamaps.service.booking;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringArrayConverter implements Converter {
	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		List<String> body_array = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));

			StringBuilder out = new StringBuilder();
			String line;
			// Lines are joined with no separator, so "A|B" followed by "C" becomes "A|BC".
			while ((line = reader.readLine()) != null) {
				out.append(line);
			}

			// The response is a single pipe-separated line
			String[] test = out.toString().split("\\|");
			// split takes a regex, hence the escaped pipe, and it drops trailing empty fields:
			// "A||C|" gives three elements.
			body_array.addAll(Arrays.asList(test));
		} catch (IOException e) {
			// A read error leaves the list empty, since splitting happens only after all input is
			// read.
			e.printStackTrace();
		}
		return body_array;
	}

	@Override
	public TypedOutput toBody(Object o) {
		return null;
	}
}
