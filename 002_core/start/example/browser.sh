#!/bin/sh
# The example's browser: fetches the page it is given and tells what came back.
echo "browser: $1"
curl -s -L -o /dev/null -w "browser: HTTP %{http_code} from %{url_effective}\n" "$1"
