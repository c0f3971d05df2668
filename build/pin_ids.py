#!/usr/bin/env python3
"""Pins aapt's resource ids to R.java's values.

Writes <out>/public.xml (one <public> per resource that exists in res/, with R.java's id) and
<out>/ids.xml (every R.id name declared), so res/ holds only real resources.
Usage: pin_ids.py R.java res-dir out-dir
"""
import os, re, sys, glob
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
src = open(r_java, encoding="utf-8").read()
ids = {}
for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", src, re.S):
    ids[cls] = dict((n, int(v)) for n, v in re.findall(r"public static final int (\w+) = (\d+);", body))

present = {t: set() for t in ids}
for d in os.listdir(res):
    base = d.split("-")[0]
    for f in glob.glob(os.path.join(res, d, "*")):
        name = os.path.basename(f).split(".")[0]
        if base in ("layout", "drawable", "anim", "raw", "color", "menu", "xml", "mipmap"):
            present.setdefault(base, set()).add(name)
        if base == "values":
            root = ET.parse(f).getroot()
            for el in list(root) + [a for s in root.findall("declare-styleable") for a in s]:
                n = el.get("name")
                if not n or ":" in n:
                    continue
                tag = el.tag if el.tag != "item" else el.get("type")
                if tag == "declare-styleable":
                    continue
                if tag in ("string-array", "integer-array", "array"):
                    tag = "array"
                present.setdefault(tag, set()).add(n)

lines, idlines = [], []
for t, names in sorted(present.items()):
    for n in sorted(names):
        key = n.replace(".", "_")
        if key in ids.get(t, {}):
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids[t][key]))
declared = present.get("id", set())
for n, v in sorted(ids.get("id", {}).items()):
    if n not in declared:
        idlines.append('  <item type="id" name="%s"/>' % n)
    lines.append('  <public type="id" name="%s" id="0x%08x"/>' % (n, v))
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))
with open(os.path.join(out, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n%s\n</resources>\n" % "\n".join(idlines))
