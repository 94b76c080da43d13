# Used by the getprop and setprop stand-ins: finds the property state file, seeding it when missing.
stubs="$(cd "$(dirname "$0")/.." && pwd)"
: "${DEVICE_PROPS:=$stubs/../target/device.props}"
if [ ! -f "$DEVICE_PROPS" ]; then
    mkdir -p "$(dirname "$DEVICE_PROPS")"
    cp "$stubs/device.props" "$DEVICE_PROPS"
fi
