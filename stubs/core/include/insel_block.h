/*
 * Stand-in for INSEL's insel_block.h, which can't be had: the declarations
 * that C++ user blocks written by the block wizard use.
 *
 * A block is called with ctrl[insel::CALLMODE] telling why: IDENTIFY (the
 * block reports its name and layout through insel_identify), CONSTRUCT,
 * STANDARD (one simulation step) or DESTRUCT. The same values are in
 * insel_block.inc for Fortran blocks.
 */
#ifndef INSEL_BLOCK_H
#define INSEL_BLOCK_H

#include <string>

namespace insel {
	/* Index into ctrl. */
	const int CALLMODE = 0;
	/* Number of entries of ctrl. */
	const int NCTRL = 8;
	/* Values of ctrl[CALLMODE]. */
	const int STANDARD = 0;
	const int IDENTIFY = 1;
	const int CONSTRUCT = 2;
	const int DESTRUCT = 3;

	/* A string parameter (blank padded to 1024 characters) without its trailing blanks. */
	inline std::string trimmed(const char s[1024]) {
		std::string t(s, 1024);
		std::string::size_type end = t.find_last_not_of(" \t\0", std::string::npos, 3);
		return end == std::string::npos ? std::string() : t.substr(0, end + 1);
	}
}

/* Reports the block's name(s) and layout to the engine; defined by the engine. */
extern "C" void insel_identify(int *ctrl, char strings[][1024], char *block_names,
		int *min_ins, int *max_ins, int *n_outs, int *n_ints, int *n_reals,
		int *min_params, int *max_params, int *min_strings, int *max_strings, int *group);

#endif
