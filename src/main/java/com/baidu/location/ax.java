/*
 * Constant holder: every field is implicitly public static final, all ints except the two Strings
 * i and I. The int values are not all distinct: L and byte_ are both 1, so code that compares by
 * value cannot tell those two apart.
 */
package com.baidu.location;

import android.os.Environment;

interface ax {

	static	int			A					= 54;
	static	int			B					= 55;
	static	int			C					= 51;
	static	int			D					= 53;
	static	int			E					= 13;
	static	int			F					= 12000;
	static	int			G					= 22;
	static	int			H					= 65;
	static	int			J					= 207;
	static	int			K					= 21;
	static	int			L					= 1;
	static	int			M					= 61;
	static	int			N					= 64;
	static	int			O					= 5120;
	static	int			P					= 205;
	static	int			Q					= 11;
	static	int			b					= 204;
	static	int			byte_				= 1;
	static	int			c_4					= 209;
	static	int			case_				= 43;
	static	int			char_				= 26;
	static	int			d_4					= 0;
	static	int			do__2				= 25;
	static	int			e_4					= 42;
	static	int			else_				= 12;
	static	int			f_3					= 52;
	static	int			for_				= 2;
	static	int			g_3					= 110;
	static	int			goto_				= 14;
	static	int			h_3					= 31;
	static	String		i					= "baidu_location_service";
	static	int			if_					= 203;
	static	int			int_				= 111;
	static	int			j_3					= 206;
	static	int			k_2					= 3;
	static	int			l_2					= 101;
	static	int			long_				= 202;
	static	int			m_2					= 57;
	static	int			n					= 28;
	static	int			new_				= 208;
	static	int			o_2					= 23;
	static	int			p					= 27;
	static	int			q_2					= 15;
	static	int			r_2					= 4;
	static	int			s_2					= 63;
	static	int			t_2					= 201;
	static	int			try_				= 92;
	static	int			u_2					= 62;
	static	int			v_2					= 91;
	static	int			void_				= 24;
	static	int			w_2					= 71;
	static	int			x_2					= 41;
	static	int			y_2					= 81;
	static	int			z_2					= 56;
	/**
	 * Built once, when the interface is first initialized, by appending /baidu/tempdata to the
	 * external storage root at that moment, so a later change of root is not seen. Reading one of
	 * the int constants does not trigger this, because Java inlines compile-time constants.
	 */
	static	String		I					= Environment
													.getExternalStorageDirectory()
													.getPath()
													+ "/baidu/tempdata";

}
