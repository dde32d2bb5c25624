#!/usr/bin/env bash
# Peers of the tests (ToFtp FTP/SFTP, ToWebdav and 004 WebResource, ToFolder over SMB1, LDAP log-in), all on 127.0.0.1.
# Needs root. ToSMTP's test runs its own SMTP sink; ToFolder's local-folder test needs no peer.
export DEBIAN_FRONTEND=noninteractive
apt-get update -q >/dev/null
apt-get install -y -q vsftpd openssh-server apache2 samba slapd ldap-utils >/dev/null
P=/tmp/plugin-peers; mkdir -p $P
# one local user for FTP, SFTP and SMB
id ftptest >/dev/null 2>&1 || useradd -m -s /bin/bash ftptest
echo 'ftptest:ftptest-pw' | chpasswd
install -d -o ftptest /home/ftptest/upload
# vsftpd on 127.0.0.1:2121, users chrooted to their home (ftp://127.0.0.1:2121/upload)
cat > $P/vsftpd.conf <<'EOF'
listen=YES
listen_ipv6=NO
listen_address=127.0.0.1
listen_port=2121
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
chroot_local_user=YES
allow_writeable_chroot=YES
connect_from_port_20=NO
pasv_enable=YES
pasv_address=127.0.0.1
pasv_min_port=30000
pasv_max_port=30100
seccomp_sandbox=NO
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
background=YES
EOF
mkdir -p /var/run/vsftpd/empty; /usr/sbin/vsftpd $P/vsftpd.conf
# sshd (SFTP) on 127.0.0.1:2222, password log-in
[ -f $P/host_ecdsa ] || ssh-keygen -q -t ecdsa -N '' -f $P/host_ecdsa
cat > $P/sshd_config <<EOF
Port 2222
ListenAddress 127.0.0.1
HostKey $P/host_ecdsa
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM yes
PidFile $P/sshd.pid
Subsystem sftp internal-sftp
EOF
mkdir -p /run/sshd; /usr/sbin/sshd -f $P/sshd_config
# apache2 with mod_dav on 127.0.0.1:8081, Basic auth davuser/dav-pw, collection /upload/
mkdir -p $P/dav/upload $P/dav/open $P/davlock $P/logs; chown -R www-data:www-data $P/dav $P/davlock
htpasswd -bc $P/htpasswd davuser dav-pw 2>/dev/null
cat > $P/httpd.conf <<EOF
ServerRoot /etc/apache2
ServerName 127.0.0.1
Listen 127.0.0.1:8081
PidFile $P/httpd.pid
ErrorLog $P/logs/error.log
LoadModule mpm_event_module /usr/lib/apache2/modules/mod_mpm_event.so
LoadModule authz_core_module /usr/lib/apache2/modules/mod_authz_core.so
LoadModule authz_user_module /usr/lib/apache2/modules/mod_authz_user.so
LoadModule authn_core_module /usr/lib/apache2/modules/mod_authn_core.so
LoadModule authn_file_module /usr/lib/apache2/modules/mod_authn_file.so
LoadModule auth_basic_module /usr/lib/apache2/modules/mod_auth_basic.so
LoadModule dav_module /usr/lib/apache2/modules/mod_dav.so
LoadModule dav_fs_module /usr/lib/apache2/modules/mod_dav_fs.so
User www-data
Group www-data
DAVLockDB $P/davlock/DAVLock
DocumentRoot $P/dav
<Directory $P/dav>
  Dav On
  AuthType Basic
  AuthName dav
  AuthUserFile $P/htpasswd
  Require valid-user
</Directory>
# /open/ without log-in, for 004's WebResource test
<Directory $P/dav/open>
  Require all granted
</Directory>
EOF
APACHE_RUN_DIR=$P /usr/sbin/apache2 -f $P/httpd.conf -k start
# samba on 127.0.0.1:445 with SMB1 (jcifs 1.3.17), share "scans", user ftptest/smb-pw
mkdir -p $P/smb/share $P/smb/lock $P/smb/state $P/smb/cache $P/smb/priv $P/smb/run $P/smb/log
chmod 777 $P/smb/share
cat > $P/smb.conf <<EOF
[global]
  workgroup = WORKGROUP
  server role = standalone server
  interfaces = lo
  bind interfaces only = yes
  smb ports = 445
  server min protocol = NT1
  ntlm auth = yes
  disable netbios = yes
  lock directory = $P/smb/lock
  state directory = $P/smb/state
  cache directory = $P/smb/cache
  private dir = $P/smb/priv
  pid directory = $P/smb/run
  log file = $P/smb/log/log.%m
  passdb backend = tdbsam:$P/smb/priv/passdb.tdb
  load printers = no
  printing = bsd
  printcap name = /dev/null
[scans]
  path = $P/smb/share
  read only = no
  valid users = ftptest
EOF
printf 'smb-pw\nsmb-pw\n' | smbpasswd -c $P/smb.conf -s -a ftptest >/dev/null
smbd -D -s $P/smb.conf
sleep 2
export FTP_TEST_URL=ftp://127.0.0.1:2121/upload SFTP_TEST_URL=sftp://127.0.0.1:2222/home/ftptest/upload
export FTP_TEST_USER=ftptest FTP_TEST_PASSWORD=ftptest-pw
export DAV_TEST_URL=http://127.0.0.1:8081/upload/ DAV_TEST_USER=davuser DAV_TEST_PASSWORD=dav-pw
export WEBDAV_URL=http://127.0.0.1:8081/open/
export SMB_TEST_URL=smb://127.0.0.1/scans/ SMB_TEST_USER=ftptest SMB_TEST_PASSWORD=smb-pw
# slapd on 127.0.0.1:38990 for the LDAP log-in test: suffix dc=example,dc=com, user alice/alicepw
mkdir -p $P/slapd/db
cat > $P/slapd/slapd.conf <<EOF
include /etc/ldap/schema/core.schema
include /etc/ldap/schema/cosine.schema
include /etc/ldap/schema/inetorgperson.schema
pidfile $P/slapd/slapd.pid
modulepath /usr/lib/ldap
moduleload back_mdb
database mdb
suffix "dc=example,dc=com"
directory $P/slapd/db
EOF
cat > $P/slapd/data.ldif <<'EOF'
dn: dc=example,dc=com
objectClass: dcObject
objectClass: organization
dc: example
o: Example

dn: ou=people,dc=example,dc=com
objectClass: organizationalUnit
ou: people

dn: uid=alice,ou=people,dc=example,dc=com
objectClass: inetOrgPerson
uid: alice
cn: Alice
sn: Example
mail: alice@example.com
userPassword: alicepw
EOF
[ -f $P/slapd/db/data.mdb ] || /usr/sbin/slapadd -f $P/slapd/slapd.conf -l $P/slapd/data.ldif
/usr/sbin/slapd -f $P/slapd/slapd.conf -h "ldap://127.0.0.1:38990/"
export LDAP_TEST_URL=ldap://127.0.0.1:38990/
