-- 资源库 assets/zyt.db 的表(与 dbbean 的 @DatabaseTable/@DatabaseField 一致)，build/resources.sh 生成
PRAGMA user_version = 1;
CREATE TABLE `devices` (`uuid` VARCHAR, `gateway_uuid` VARCHAR, `inside_id` VARCHAR, `haid` VARCHAR,
  `spatial_name` VARCHAR, `name` VARCHAR, `label` VARCHAR, `extfield` VARCHAR, `custom_icon` VARCHAR, `subtype` VARCHAR);
CREATE TABLE `devices_ext_param` (`uuid` VARCHAR, `gateway_uuid` VARCHAR, `devices_uuid` VARCHAR, `ext_key` VARCHAR,
  `ext_value` VARCHAR, `ext_line_name` VARCHAR, `ext_line_spatialname` VARCHAR);
CREATE TABLE `devices_template` (`haid` VARCHAR, `subtype` VARCHAR, `label` VARCHAR, `custom_icon` VARCHAR);
CREATE TABLE `gateway` (`gateway_uuid` VARCHAR, `label` VARCHAR, `gw_version` VARCHAR);
CREATE TABLE `icon_style` (`name` VARCHAR, `handler_name` VARCHAR, `news_image` VARCHAR, `def_color` VARCHAR);
CREATE TABLE `scenes` (`uuid` VARCHAR, `gateway_uuid` VARCHAR, `scenes_uuid` VARCHAR, `icon` VARCHAR, `label` VARCHAR,
  `scenes_group` VARCHAR);
CREATE TABLE `scenes_output` (`uuid` VARCHAR, `gateway_uuid` VARCHAR, `scenes_uuid` VARCHAR, `devices_uuid` VARCHAR);
CREATE TABLE `shortcut_devices` (`uuid` VARCHAR, `gateway_uuid` VARCHAR, `devices_uuid` VARCHAR, `is_sensor` BOOLEAN);
CREATE TABLE `shortcut_scenes` (`uuid` VARCHAR, `gateway_uuid` VARCHAR, `scenes_uuid` VARCHAR);
CREATE TABLE `spaces` (`uuid` VARCHAR, `gateway_uuid` VARCHAR, `name` VARCHAR, `label` VARCHAR, `icon` VARCHAR,
  `spatial_group` VARCHAR, `sort` INTEGER);
CREATE TABLE `user` (`username` VARCHAR);
CREATE TABLE `user_gateways` (`user_username` VARCHAR, `gateway_uuid` VARCHAR);
.import --csv --skip 1 src/main/sql/icon_style.csv icon_style
