package com.ralverex;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the game's text field.
 */
public class FriendsKeyboardHandler
{
	// Public Methods
	/**
	 * A length filter; when asked, a filter that drops every character that is not a letter or a
	 * digit goes before it, so the length counts only the characters kept.
	 */
	public static InputFilter[] GetTextFieldInputFilters(int maxLength, boolean isUseOnlyLettersAndDigits)
	{
		InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
		if (!isUseOnlyLettersAndDigits)
		{
			return new InputFilter[] { lengthFilter };
		}
		
		InputFilter lettersAndDigitsFilter = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++)
				{
					if (Character.isLetterOrDigit(source.charAt(i)))
					{
						kept.append(source.charAt(i));
					}
				}
				// null keeps the source unchanged
				return (kept.length() == end - start) ? null : kept;
			}
		};
		return new InputFilter[] { lettersAndDigitsFilter, lengthFilter };
	}
}
