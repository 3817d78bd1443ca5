/*
 * Stand-in for the native INSEL engine libInselBridge, INSEL's own binary,
 * which cannot be had. It does no simulation. It implements the native
 * methods of eu.zalvino.zalvitro.InselBridge: it reads the .insel file it is
 * given (B/S blocks with their <srcUbn>.<port> input lines, P parameters,
 * C constants, I includes, % comments) and reports what it read through the
 * callbacks toStdOut, blockCallBack, updateInOut and markBlock.
 *
 * Options: -s checks the links and parameters (an input naming a missing
 * block, or a parameter that starts like a number but is none, such as 2.5x,
 * is an error; its block is marked), -m echoes the file, -l lists the
 * blocks in calculation order (each after the blocks its inputs name, in
 * file order where no link decides; a loop falls back to file order); without
 * these the blocks are stepped once in that order (-d: blockCallBack too),
 * honouring the run bit (1 run, -1 paused, 0 stop) between blocks.
 * A block's inputs are the outputs its links name (0 before the source was
 * stepped, negated for a negative source number); its outputs are its
 * numeric parameters in order (constants resolved), then its inputs.
 * startInsel returns the number of errors found, 0 when there was none.
 */
#include <jni.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static volatile int runBit = 1;

typedef struct { int src, port; } Link;  /* src < 0: change of sign */
typedef struct {
	int ubn; char name[64];
	Link *links; int nLinks;
	char **params; int nParams;
	int nOut; double *out;
} Blk;
typedef struct { char name[64]; double value; } Const;
typedef struct {
	JNIEnv *env; jobject cb;
	jmethodID toStdOut, blockCallBack, updateInOut, markBlock, newString;
	jclass stringClass; jstring utf8;
	int described, errors, echo;
	Blk *blocks; int nBlocks;
	Const *consts; int nConsts;
} Engine;

/* Clears a pending Java exception of a callback; the first one of a run is printed. */
static void checkException(Engine *e) {
	JNIEnv *env = e->env;
	if ((*env)->ExceptionCheck(env)) {
		if (!e->described++)
			(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* Sends one line (UTF-8, never empty) to toStdOut. */
static void say(Engine *e, const char *fmt, ...) {
	JNIEnv *env = e->env;
	char line[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	if (!line[0])
		strcpy(line, " ");
	if (!e->toStdOut)
		return;
	jsize n = (jsize) strlen(line);
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) line);
	jobject s = (*env)->NewObject(env, e->stringClass, e->newString, bytes, e->utf8);
	(*env)->CallVoidMethod(env, e->cb, e->toStdOut, s);
	checkException(e);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, bytes);
}

static char *readFile(const char *path) {
	FILE *f = fopen(path, "rb");
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	rewind(f);
	char *text = malloc(n + 1);
	n = (long) fread(text, 1, n, f);
	text[n] = 0;
	fclose(f);
	return text;
}

/* Next token as InselFileImporter.nextInselToken reads it: blanks and % comments skipped, 'quoted text' is one token. */
static int nextToken(const char **p, char *tok, size_t size) {
	const char *s = *p;
	size_t n = 0;
	for (;;) {
		while (*s && isspace((unsigned char) *s)) s++;
		if (*s != '%') break;
		while (*s && *s != '\n' && *s != '\r') s++;
	}
	if (*s == '\'') {
		do { if (n < size - 1) tok[n++] = *s; s++; } while (*s && *s != '\'');
		if (*s) { if (n < size - 1) tok[n++] = *s; s++; }
	} else
		while (*s && !isspace((unsigned char) *s)) { if (n < size - 1) tok[n++] = *s; s++; }
	tok[n] = 0;
	*p = s;
	return n > 0;
}

static int isKey(const char *tok, char key) {
	return tok[1] == 0 && tolower((unsigned char) tok[0]) == key;
}

static int isNumberStart(char c) {
	return isdigit((unsigned char) c) || c == '-' || c == '.';
}

static Blk *findBlock(Engine *e, int ubn) {
	for (int i = 0; i < e->nBlocks; i++)
		if (e->blocks[i].ubn == ubn)
			return &e->blocks[i];
	return NULL;
}

/* Reads a file (and its includes) into the engine's blocks and constants. */
static void parseFile(Engine *e, const char *path, int depth) {
	char *text = readFile(path), tok[1024], name[64];
	if (!text) {
		say(e, "E: cannot read %s", path);
		e->errors++;
		return;
	}
	if (e->echo) {
		for (char *line = text, *end; *line; line = *end ? end + 1 : end) {
			end = line + strcspn(line, "\n");
			say(e, "%.*s", (int) (end - line - (end > line && end[-1] == '\r')), line);
		}
	}
	const char *p = text;
	Blk *cur = NULL;
	int inParams = 0;
	while (nextToken(&p, tok, sizeof tok)) {
		if (isKey(tok, 'b') || isKey(tok, 's')) {
			nextToken(&p, tok, sizeof tok);
			int ubn = atoi(tok);
			nextToken(&p, name, sizeof name);
			e->blocks = realloc(e->blocks, (e->nBlocks + 1) * sizeof(Blk));
			cur = memset(&e->blocks[e->nBlocks++], 0, sizeof(Blk));
			cur->ubn = ubn;
			for (int i = 0; name[i]; i++) cur->name[i] = toupper((unsigned char) name[i]);
			inParams = 0;
		} else if (isKey(tok, 'p')) {
			nextToken(&p, tok, sizeof tok);
			cur = findBlock(e, atoi(tok));
			if (!cur) {
				say(e, "E: parameters for block %s, which does not exist", tok);
				e->errors++;
			}
			inParams = 1;
		} else if (isKey(tok, 'c')) {
			e->consts = realloc(e->consts, (e->nConsts + 1) * sizeof(Const));
			Const *c = &e->consts[e->nConsts++];
			nextToken(&p, c->name, sizeof c->name);
			nextToken(&p, tok, sizeof tok);
			c->value = strtod(tok, NULL);
			cur = NULL;
			inParams = 0;
		} else if (isKey(tok, 'i')) {
			char file[2048];
			nextToken(&p, tok, sizeof tok);
			size_t n = strlen(tok);
			if (n >= 2 && tok[0] == '\'') { memmove(tok, tok + 1, n - 2); tok[n - 2] = 0; }
			const char *slash = strrchr(path, '/');
			if (tok[0] == '/' || !slash)
				snprintf(file, sizeof file, "%s", tok);
			else
				snprintf(file, sizeof file, "%.*s/%s", (int) (slash - path), path, tok);
			if (depth < 16)
				parseFile(e, file, depth + 1);
			cur = NULL;
			inParams = 0;
		} else if (inParams) {
			if (cur) {
				cur->params = realloc(cur->params, (cur->nParams + 1) * sizeof(char *));
				cur->params[cur->nParams++] = strdup(tok);
			}
		} else if (cur && isNumberStart(tok[0])) {
			char *dot = strchr(tok, '.');
			cur->links = realloc(cur->links, (cur->nLinks + 1) * sizeof(Link));
			cur->links[cur->nLinks].src = atoi(tok);
			cur->links[cur->nLinks++].port = dot ? atoi(dot + 1) : 1;
		} else
			say(e, "W: %s: unexpected \"%s\"", path, tok);
	}
	free(text);
}

/* Value of a numeric parameter or constant name; 0 when it is none. */
static int paramValue(Engine *e, const char *tok, double *v) {
	if (isNumberStart(tok[0])) { *v = strtod(tok, NULL); return 1; }
	for (int i = 0; i < e->nConsts; i++)
		if (!strcmp(e->consts[i].name, tok)) { *v = e->consts[i].value; return 1; }
	return 0;
}

/* Whether a parameter is a number, or a 'quoted text' or a name (a constant, maybe one INSEL defines). */
static int isValidParam(const char *tok) {
	char *end;
	if (!isNumberStart(tok[0]) && tok[0] != '+') return 1;
	strtod(tok, &end);
	return end != tok && !*end;
}

/* Reports an error of a block and marks it. */
static void blockError(Engine *e, Blk *b) {
	e->errors++;
	if (e->markBlock) {
		(*e->env)->CallVoidMethod(e->env, e->cb, e->markBlock, b->ubn);
		checkException(e);
	}
}

/* Appends formatted text to buf, cut at its size. */
static void append(char *buf, size_t size, const char *fmt, ...) {
	size_t n = strlen(buf);
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf + n, size - n, fmt, ap);
	va_end(ap);
}

/* Puts the blocks in calculation order: each after the blocks its inputs name,
 * in file order where no link decides; a loop falls back to file order. */
static void sortBlocks(Engine *e) {
	Blk *sorted = malloc((e->nBlocks + 1) * sizeof(Blk));
	char *placed = calloc(e->nBlocks + 1, 1);
	for (int n = 0; n < e->nBlocks; n++) {
		int pick = -1;
		for (int i = 0; i < e->nBlocks && pick < 0; i++) {
			int ready = !placed[i];
			for (int k = 0; ready && k < e->blocks[i].nLinks; k++) {
				Blk *src = findBlock(e, abs(e->blocks[i].links[k].src));
				ready = !src || placed[src - e->blocks];
			}
			if (ready) pick = i;
		}
		for (int i = 0; pick < 0; i++)
			if (!placed[i]) pick = i;
		placed[pick] = 1;
		sorted[n] = e->blocks[pick];
	}
	free(e->blocks);
	free(placed);
	e->blocks = sorted;
}

/* Steps the blocks once in calculation order; returns 0 when the run bit stopped it. */
static int run(Engine *e, int debug) {
	JNIEnv *env = e->env;
	int percent = -1;
	for (int i = 0; i < e->nBlocks; i++) {
		while (runBit == -1) usleep(50000);
		if (runBit == 0) {
			say(e, "Stopped before block %d %s", e->blocks[i].ubn, e->blocks[i].name);
			return 0;
		}
		Blk *b = &e->blocks[i];
		double in[b->nLinks + 1], out[b->nOut + 1], v;
		char text[2048] = "";
		for (int k = 0; k < b->nLinks; k++) {
			Blk *src = findBlock(e, abs(b->links[k].src));
			int port = b->links[k].port;
			in[k] = src && port >= 1 && port <= src->nOut ? src->out[port - 1] : 0;
			if (b->links[k].src < 0) in[k] = -in[k];
		}
		int k = 0;
		for (int j = 0; j < b->nParams && k < b->nOut; j++)
			if (paramValue(e, b->params[j], &v)) out[k++] = v;
		for (int j = 0; k < b->nOut; j++) out[k++] = j < b->nLinks ? in[j] : 0;
		memcpy(b->out, out, b->nOut * sizeof(double));

		jdoubleArray jin = (*env)->NewDoubleArray(env, b->nLinks), jout = (*env)->NewDoubleArray(env, b->nOut);
		(*env)->SetDoubleArrayRegion(env, jin, 0, b->nLinks, in);
		(*env)->SetDoubleArrayRegion(env, jout, 0, b->nOut, out);
		if (debug && e->blockCallBack) {
			(*env)->CallVoidMethod(env, e->cb, e->blockCallBack, b->ubn, b->nLinks, jin, b->nOut, jout);
			checkException(e);
		}
		if (e->updateInOut) {
			(*env)->CallVoidMethod(env, e->cb, e->updateInOut, b->ubn, b->nLinks, jin, b->nOut, jout);
			checkException(e);
		}
		(*env)->DeleteLocalRef(env, jin);
		(*env)->DeleteLocalRef(env, jout);

		for (k = 0; k < b->nLinks; k++) append(text, sizeof text, " %g", in[k]);
		append(text, sizeof text, "  out:");
		for (k = 0; k < b->nOut; k++) append(text, sizeof text, " %g", out[k]);
		say(e, "%5d %-10s in:%s", b->ubn, b->name, text);
		if ((i + 1) * 100 / e->nBlocks != percent) {
			percent = (i + 1) * 100 / e->nBlocks;
			say(e, "\x1eprogress:%d", percent);
		}
		usleep(50000);
	}
	return 1;
}

/* A callback method of the callback object; NULL (and not called) when it has none. */
static jmethodID method(Engine *e, jclass cls, const char *name, const char *signature) {
	jmethodID id = (*e->env)->GetMethodID(e->env, cls, name, signature);
	checkException(e);
	return id;
}

static int hasOption(const char *options, char c) {
	for (const char *s = options; s && (s = strchr(s, '-')); s++)
		if (s[1] == c) return 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_eu_zalvino_zalvitro_InselBridge_startInsel(JNIEnv *env, jobject self,
		jobject callback, jstring insName, jstring options, jstring options2) {
	Engine e = { env, callback };
	jclass cls = (*env)->GetObjectClass(env, callback);
	e.toStdOut = method(&e, cls, "toStdOut", "(Ljava/lang/String;)V");
	e.blockCallBack = method(&e, cls, "blockCallBack", "(II[DI[D)V");
	e.updateInOut = method(&e, cls, "updateInOut", "(II[DI[D)V");
	e.markBlock = method(&e, cls, "markBlock", "(I)V");
	e.stringClass = (*env)->FindClass(env, "java/lang/String");
	e.newString = (*env)->GetMethodID(env, e.stringClass, "<init>", "([BLjava/lang/String;)V");
	e.utf8 = (*env)->NewStringUTF(env, "UTF-8");

	const char *opt1 = options ? (*env)->GetStringUTFChars(env, options, NULL) : NULL;
	const char *opt2 = options2 ? (*env)->GetStringUTFChars(env, options2, NULL) : NULL;
	char opts[512];
	snprintf(opts, sizeof opts, "%s %s", opt1 ? opt1 : "", opt2 ? opt2 : "");
	if (opt1) (*env)->ReleaseStringUTFChars(env, options, opt1);
	if (opt2) (*env)->ReleaseStringUTFChars(env, options2, opt2);
	const char *path = (*env)->GetStringUTFChars(env, insName, NULL);

	int syntax = hasOption(opts, 's'), list = hasOption(opts, 'l'), debug = hasOption(opts, 'd');
	e.echo = hasOption(opts, 'm');
	say(&e, "INSEL stand-in engine (no simulation): %s %s", path, opts);
	parseFile(&e, path, 0);
	int nLinks = 0, nParams = 0;
	for (int i = 0; i < e.nBlocks; i++) {
		Blk *b = &e.blocks[i];
		nLinks += b->nLinks;
		nParams += b->nParams;
		for (int k = 0; k < b->nLinks; k++) {
			Blk *src = findBlock(&e, abs(b->links[k].src));
			if (src && src->nOut < b->links[k].port) src->nOut = b->links[k].port;
		}
	}
	sortBlocks(&e);
	for (int i = 0; i < e.nBlocks; i++) e.blocks[i].out = calloc(e.blocks[i].nOut + 1, sizeof(double));
	say(&e, "%d blocks, %d links, %d parameters, %d constants", e.nBlocks, nLinks, nParams, e.nConsts);

	if (list) {
		for (int i = 0; i < e.nBlocks; i++) {
			Blk *b = &e.blocks[i];
			char text[2048] = "";
			for (int k = 0; k < b->nLinks; k++) append(text, sizeof text, " %d.%d", b->links[k].src, b->links[k].port);
			append(text, sizeof text, "  parameters:");
			for (int k = 0; k < b->nParams; k++) append(text, sizeof text, " %s", b->params[k]);
			say(&e, "%5d %5d %-10s inputs:%s", i + 1, b->ubn, b->name, text);
		}
	}
	if (!e.echo && !list) {
		for (int i = 0; i < e.nBlocks; i++) {
			Blk *b = &e.blocks[i];
			for (int k = 0; k < b->nLinks; k++) {
				if (findBlock(&e, abs(b->links[k].src))) continue;
				say(&e, "E: block %d %s, input %d: block %d does not exist", b->ubn, b->name, k + 1, abs(b->links[k].src));
				blockError(&e, b);
			}
			for (int k = 0; k < b->nParams; k++) {
				if (isValidParam(b->params[k])) continue;
				say(&e, "E: block %d %s, parameter %d: %s is not a number", b->ubn, b->name, k + 1, b->params[k]);
				blockError(&e, b);
			}
		}
		if (syntax)
			say(&e, "Syntax check: %d error(s)", e.errors);
		else if (e.errors)
			say(&e, "%d error(s): not run", e.errors);
		else if (run(&e, debug))
			say(&e, "Run finished: %d blocks", e.nBlocks);
	}

	(*env)->ReleaseStringUTFChars(env, insName, path);
	for (int i = 0; i < e.nBlocks; i++) {
		for (int k = 0; k < e.blocks[i].nParams; k++) free(e.blocks[i].params[k]);
		free(e.blocks[i].params);
		free(e.blocks[i].links);
		free(e.blocks[i].out);
	}
	free(e.blocks);
	free(e.consts);
	return e.errors;
}

JNIEXPORT jint JNICALL Java_eu_zalvino_zalvitro_InselBridge_setRunBit(JNIEnv *env, jobject self, jint p) {
	int old = runBit;
	runBit = p;
	return old;
}

JNIEXPORT jint JNICALL Java_eu_zalvino_zalvitro_InselBridge_getRunBit(JNIEnv *env, jobject self) {
	return runBit;
}

/* 0 and 3: the JVM's user.home; 1: its Documents folder if there, else user.home; 7 and others: "". */
JNIEXPORT jstring JNICALL Java_eu_zalvino_zalvitro_InselBridge_getPath(JNIEnv *env, jobject self, jint type) {
	if (type != 0 && type != 1 && type != 3)
		return (*env)->NewStringUTF(env, "");
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring home = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "user.home"));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		home = NULL;
	}
	if (!home)
		return (*env)->NewStringUTF(env, "");
	if (type != 1)
		return home;
	const char *h = (*env)->GetStringUTFChars(env, home, NULL);
	char docs[4096];
	struct stat st;
	snprintf(docs, sizeof docs, "%s/Documents", h);
	(*env)->ReleaseStringUTFChars(env, home, h);
	return stat(docs, &st) == 0 && S_ISDIR(st.st_mode) ? (*env)->NewStringUTF(env, docs) : home;
}
