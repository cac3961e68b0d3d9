#!/usr/bin/env python3
"""Finds the closed set of sources that compile and writes the rest into pom.xml's compiler <excludes>.

Run from the project root after `mvn generate-sources` (so generated protobuf sources exist):
    python3 .ci/excludes.py
It compiles every file under src/main/java, stubs/ and target/generated-sources, drops the files
javac reports errors in, and repeats until a pass compiles clean; a file that uses a dropped one
fails the next pass, so what is left is closed.
"""
import os, re, subprocess, sys, tempfile

roots = ["src/main/java", "stubs", "target/generated-sources"]
subprocess.run(["mvn", "-q", "dependency:build-classpath", "-Dmdep.outputFile=target/cp.txt"], check=True)
cp = open("target/cp.txt").read().strip()
files = sorted(os.path.join(d, f) for r in roots if os.path.isdir(r)
               for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))
keep = set(files)
out = tempfile.mkdtemp()
while True:
    with open("target/closure-files.txt", "w") as f:
        f.write("\n".join(sorted(keep)))
    r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-implicit:none", "-d", out,
                        "-cp", cp, "-Xmaxerrs", "100000", "@target/closure-files.txt"],
                       capture_output=True, text=True)
    bad = {m for m in re.findall(r"^(\S+\.java):\d+: error:", r.stderr, re.M)} & keep
    print(f"{len(keep)} files, {len(bad)} with errors", file=sys.stderr)
    if r.returncode == 0 or not bad:
        if r.returncode != 0:
            sys.exit(r.stderr[-3000:])
        break
    keep -= bad

def rel(p):
    for r in roots:
        if p.startswith(r + "/"):
            return p[len(r) + 1:]
excluded = sorted(rel(p) for p in files if p not in keep and not p.startswith("target/"))
pom = open("pom.xml").read()
body = "".join(f"            <exclude>{e}</exclude>\n" for e in excluded)
pom = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + body.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
print(f"built {len(keep)}, excluded {len(excluded)}")
