#!/usr/bin/env bash
# Starts the hosts that the suite executor and its browser tests talk to, all on 127.0.0.1:
#   - MariaDB on 3306 (as the machine runs it), with the dorrivan database of conf/schema.sql
#   - a display :99 (Xvfb with the openbox window manager) for Chromium
#   - the real Selenium Grid 2.53.1: a hub on 4444 and a Chrome node on 5555 (run as the user
#     "selenium", since Chromium refuses root), its slots registered with type=WebDriver
#   - GreenMail standalone, the real mail server for the result mail: SMTP on 25, POP3 on 1110
#   - the stand-in web apps of stubs/site on 8000 (python3 -m http.server)
# Needs the Debian packages chromium, chromium-driver, xvfb and openbox (.ci/run installs them).
# Run it from the project's root, as root; a host that is already up is left as it is.
set -eu
cd "$(dirname "$0")/.."
HOSTS_DIR=${HOSTS_DIR:-/tmp/uiautomation-hosts}
LOGS=$HOSTS_DIR/logs
mkdir -p "$LOGS"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() { # port, name
	for _ in $(seq 1 60); do up "$1" && { echo "$2 is up on 127.0.0.1:$1"; return 0; }; sleep 1; done
	echo "$2 did not come up on 127.0.0.1:$1; see $LOGS" >&2; return 1
}

if ! up 3306; then
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	wait_for 3306 MariaDB
fi
mariadb < conf/schema.sql
echo "database dorrivan ready"

if [ ! -d "$HOSTS_DIR/lib" ] || [ ! -f "$HOSTS_DIR/greenmail-standalone-1.6.15.jar" ]; then
	mvn -q -B dependency:copy-dependencies -DincludeScope=test -DoutputDirectory="$HOSTS_DIR/lib"
	mvn -q -B dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory="$HOSTS_DIR"
fi
chmod -R a+rX "$HOSTS_DIR"
chmod a+rwx "$LOGS"
id selenium >/dev/null 2>&1 || useradd -m selenium
as_selenium() { runuser -u selenium -- env DISPLAY=:99 HOME=/home/selenium "$@"; }

if ! pgrep -f "Xvfb :99" >/dev/null; then
	mkdir -p /tmp/.X11-unix && chmod 1777 /tmp/.X11-unix
	as_selenium nohup Xvfb :99 -screen 0 1280x1024x24 > "$LOGS/xvfb.log" 2>&1 &
	sleep 2
	as_selenium nohup openbox > "$LOGS/openbox.log" 2>&1 &
	echo "display :99 is up (Xvfb with openbox)"
fi

if ! up 4444; then
	nohup java -cp "$HOSTS_DIR/lib/*" org.openqa.grid.selenium.GridLauncher -role hub -host 127.0.0.1 -port 4444 > "$LOGS/hub.log" 2>&1 &
	wait_for 4444 "Selenium Grid hub"
fi
if ! up 5555; then
	as_selenium nohup java -Dwebdriver.chrome.driver=/usr/bin/chromedriver -cp "$HOSTS_DIR/lib/*" \
		org.openqa.grid.selenium.GridLauncher -role node -host 127.0.0.1 -port 5555 \
		-hub http://127.0.0.1:4444/grid/register -browser browserName=chrome,maxInstances=2,type=WebDriver \
		> "$LOGS/node.log" 2>&1 &
	wait_for 5555 "Selenium Grid Chrome node"
	for _ in $(seq 1 30); do
		curl -s http://127.0.0.1:4444/grid/console | grep -q "type=WebDriver" && break
		sleep 1
	done
	echo "Chrome node registered with the hub"
fi

if ! up 25; then
	nohup java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=25 \
		-Dgreenmail.pop3.hostname=127.0.0.1 -Dgreenmail.pop3.port=1110 -Dgreenmail.auth.disabled \
		-jar "$HOSTS_DIR/greenmail-standalone-1.6.15.jar" > "$LOGS/greenmail.log" 2>&1 &
	wait_for 25 "GreenMail SMTP"
fi

if ! up 8000; then
	nohup python3 -m http.server 8000 --bind 127.0.0.1 --directory stubs/site > "$LOGS/site.log" 2>&1 &
	wait_for 8000 "stand-in web apps (stubs/site)"
fi
