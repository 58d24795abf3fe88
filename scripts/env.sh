# Sourced by the other scripts: picks the Temurin 25 JDK (x86 or Arm) for Maven.
for jdk in /usr/lib/jvm/temurin-25*; do
    [ -x "$jdk/bin/java" ] && export JAVA_HOME="$jdk" && break
done
[ -n "${JAVA_HOME:-}" ] || { echo "no Temurin 25 JDK under /usr/lib/jvm" >&2; exit 1; }
export PATH="$JAVA_HOME/bin:$PATH"
