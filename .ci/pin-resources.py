#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from what res/ defines.

Every resource that res/ defines is pinned to its id in the committed R.java, so that the
code's R class and aapt's resource table agree. Every id name is also declared in ids.xml,
since aapt checks public ids before it reads the layouts' @+id/ names. The build runs it
before aapt; run it by hand after adding a resource.
"""
import os, re, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/solralix/snake/R.java")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
	"string-array": "array", "integer-array": "array", "array": "array", "attr": "attr",
	"bool": "bool", "integer": "integer"}
GENERATED = ("public.xml", "ids.xml")


def read_r():
	ids, kind = {}, None
	for line in open(R_JAVA, encoding="utf-8"):
		m = re.match(r"\s*public static final class (\w+)", line)
		if m:
			kind = m.group(1)
			continue
		m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
		if m and kind != "styleable":
			ids[(kind, m.group(1))] = int(m.group(2), 0)
	return ids


def defined():
	found, id_names = set(), set()
	for folder in sorted(os.listdir(RES)):
		kind = folder.split("-")[0]
		path = os.path.join(RES, folder)
		for name in sorted(os.listdir(path)):
			text = open(os.path.join(path, name), encoding="utf-8", errors="replace").read()
			id_names.update(re.findall(r"@\+id/(\w+)", text))
			if kind != "values":
				found.add((kind, name.split(".")[0], name.split(".")[0]))
				continue
			if name in GENERATED:
				continue
			for tag, item in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
				if tag in VALUE_TAGS:
					found.add((VALUE_TAGS[tag], item.replace(".", "_"), item))
			for item in re.findall(r"<item\s+type=\"id\"\s+name=\"(\w+)\"", text):
				id_names.add(item)
	for name in id_names:
		found.add(("id", name, name))
	return found, id_names


def main():
	ids = read_r()
	found, id_names = defined()
	rows, unknown = [], []
	for kind, name, xml_name in sorted(found):
		if (kind, name) not in ids:
			unknown.append(kind + "/" + name)
			continue
		rows.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (kind, xml_name, ids[(kind, name)]))
	head = '<?xml version="1.0" encoding="utf-8"?>\n<!-- written by .ci/pin-resources.py -->\n<resources>\n'
	with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as f:
		f.write(head + "\n".join(rows) + "\n</resources>\n")
	with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as f:
		f.write(head + "".join('\t<item type="id" name="%s"/>\n' % n for n in sorted(id_names)
			if ("id", n) in ids) + "</resources>\n")
	if unknown:
		print("not in R.java (aapt gives these ids of its own): " + ", ".join(unknown), file=sys.stderr)


if __name__ == "__main__":
	main()
