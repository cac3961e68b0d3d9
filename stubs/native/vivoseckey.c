/*
 * Stand-in for the maker's native security-key library (libvivoseckey.so), which the phone's
 * system image provides. The push engine only checks that it loads (app/engine/PushSoCheckHelper)
 * and ends the process when it does not; this empty library lets that check pass on a host.
 * Built with: gcc -shared -fPIC -o target/native/libvivoseckey.so stubs/native/vivoseckey.c
 */
