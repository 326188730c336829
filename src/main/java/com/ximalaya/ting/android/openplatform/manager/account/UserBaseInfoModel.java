/*
 * Carries a user's public profile, namely nickname, gender, audit statuses for nickname and
 * avatar, and three nested value types for avatar, birthday and location, and moves it between
 * Android components as a Parcelable. Instances come either from fromJson, which parses a server
 * JSON object, or from CREATOR, which rebuilds one from a Parcel filled by writeToParcel. Each
 * nested type has its own CREATOR and is written inside the parent parcel through writeParcelable,
 * so the parent's read and write sequences, and each nested type's own pair, must stay aligned
 * field by field.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.openplatform.model.BaseModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * @ClassName: UserBaseInfoModel
 * @Description: 用户基本信息
 */
public class UserBaseInfoModel extends BaseModel implements Parcelable {

	/**
	 * Android's unparcelling entry point; it delegates to the Parcel constructor so the field
	 * order is defined in one place.
	 */
	public static final Creator<UserBaseInfoModel> CREATOR = new Creator<UserBaseInfoModel>() {
		@Override
		public UserBaseInfoModel createFromParcel(Parcel source) {
			AppMethodBeat.i(40508);
			UserBaseInfoModel userBaseInfoModel = new UserBaseInfoModel(source);
			AppMethodBeat.o(40508);
			return userBaseInfoModel;
		}

		@Override
		public UserBaseInfoModel[] newArray(int size) {
			return new UserBaseInfoModel[size];
		}
	};

	private String nickname;
	private Avatar avatar;
	private String nicknameAuditingStatus;
	private String avatarAuditingStatus;
	private String gender;
	private Birthday birthday;
	private Location location;

	public UserBaseInfoModel() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
	 * one side without the other shifts every later read. Nested objects are read with their own
	 * class loader so their CREATOR fields can be found.
	 */
	protected UserBaseInfoModel(Parcel in) {
		AppMethodBeat.i(39604);
		this.nickname = in.readString();
		this.avatar = in.readParcelable(Avatar.class.getClassLoader());
		this.nicknameAuditingStatus = in.readString();
		this.avatarAuditingStatus = in.readString();
		this.gender = in.readString();
		this.birthday = in.readParcelable(Birthday.class.getClassLoader());
		this.location = in.readParcelable(Location.class.getClassLoader());
		AppMethodBeat.o(39604);
	}

	/**
	 * Null nested objects are allowed here: writeParcelable records a null marker and
	 * readParcelable on the other side gives back null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		AppMethodBeat.i(39605);
		dest.writeString(this.nickname);
		dest.writeParcelable(this.avatar, flags);
		dest.writeString(this.nicknameAuditingStatus);
		dest.writeString(this.avatarAuditingStatus);
		dest.writeString(this.gender);
		dest.writeParcelable(this.birthday, flags);
		dest.writeParcelable(this.location, flags);
		AppMethodBeat.o(39605);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Avatar getAvatar() {
		return avatar;
	}

	public void setAvatar(Avatar avatar) {
		this.avatar = avatar;
	}

	public String getNicknameAuditingStatus() {
		return nicknameAuditingStatus;
	}

	public void setNicknameAuditingStatus(String nicknameAuditingStatus) {
		this.nicknameAuditingStatus = nicknameAuditingStatus;
	}

	public String getAvatarAuditingStatus() {
		return avatarAuditingStatus;
	}

	public void setAvatarAuditingStatus(String avatarAuditingStatus) {
		this.avatarAuditingStatus = avatarAuditingStatus;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Birthday getBirthday() {
		return birthday;
	}

	public void setBirthday(Birthday birthday) {
		this.birthday = birthday;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Returns null for null input. Missing string keys become empty strings and missing numbers
	 * become 0, following the org.json opt methods, so a partial object still yields a model.
	 */
	public static UserBaseInfoModel fromJson(JSONObject data) {
		AppMethodBeat.i(39606);
		if (data == null) {
			AppMethodBeat.o(39606);
			return null;
		}
		UserBaseInfoModel model = new UserBaseInfoModel();
		model.nickname = data.optString("nickname");
		model.nicknameAuditingStatus = data.optString("nicknameAuditingStatus");
		model.avatarAuditingStatus = data.optString("avatarAuditingStatus");
		model.gender = data.optString("gender");

		// Avatar, Birthday and Location are always created, even when the JSON lacks the matching
		// object, so after fromJson their getters return objects rather than null; those objects
		// then keep default fields, null strings or zero date parts.
		Avatar avatarModel = new Avatar();
		JSONObject avatarObj = data.optJSONObject("avatar");
		if (avatarObj != null) {
			avatarModel.large = avatarObj.optString("large");
			avatarModel.middle = avatarObj.optString("middle");
			avatarModel.small = avatarObj.optString("small");
		}
		Birthday birthday = new Birthday();
		JSONObject birthdayObj = data.optJSONObject("birthday");
		if (birthdayObj != null) {
			// For example, {"birthday":{"year":1990}} gives year 1990, month 0 and day 0.
			birthday.day = birthdayObj.optInt("day");
			birthday.month = birthdayObj.optInt("month");
			birthday.year = birthdayObj.optInt("year");
		}
		Location location = new Location();
		JSONObject locationObj = data.optJSONObject("location");
		if (locationObj != null) {
			location.city = locationObj.optString("city");
			location.country = locationObj.optString("country");
			location.province = locationObj.optString("province");
		}
		model.avatar = avatarModel;
		model.birthday = birthday;
		model.location = location;

		AppMethodBeat.o(39606);
		return model;
	}

	/**
	 * Nothing here writes file descriptors, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Three size variants of the avatar as strings, filled by fromJson from the large, middle and
	 * small keys.
	 */
	public static class Avatar implements Parcelable {

		public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
			@Override
			public Avatar createFromParcel(Parcel source) {
				AppMethodBeat.i(40945);
				Avatar avatar = new Avatar(source);
				AppMethodBeat.o(40945);
				return avatar;
			}

			@Override
			public Avatar[] newArray(int size) {
				return new Avatar[size];
			}
		};

		private String large;
		private String middle;
		private String small;

		public Avatar() {
		}

		/**
		 * Parcel order is large, middle, small, matching writeToParcel below.
		 */
		protected Avatar(Parcel in) {
			AppMethodBeat.i(40642);
			this.large = in.readString();
			this.middle = in.readString();
			this.small = in.readString();
			AppMethodBeat.o(40642);
		}

		public String getLarge() {
			return large;
		}

		public void setLarge(String large) {
			this.large = large;
		}

		public String getMiddle() {
			return middle;
		}

		public void setMiddle(String middle) {
			this.middle = middle;
		}

		public String getSmall() {
			return small;
		}

		public void setSmall(String small) {
			this.small = small;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			AppMethodBeat.i(40643);
			dest.writeString(this.large);
			dest.writeString(this.middle);
			dest.writeString(this.small);
			AppMethodBeat.o(40643);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * Date parts held as plain ints with no range checks; the enclosing class's fromJson sets them
	 * directly, so 0 means the value was absent or zero.
	 */
	public static class Birthday implements Parcelable {

		public static final Creator<Birthday> CREATOR = new Creator<Birthday>() {
			@Override
			public Birthday createFromParcel(Parcel source) {
				AppMethodBeat.i(40404);
				Birthday birthday = new Birthday(source);
				AppMethodBeat.o(40404);
				return birthday;
			}

			@Override
			public Birthday[] newArray(int size) {
				return new Birthday[size];
			}
		};

		private int day;
		private int month;
		private int year;

		public Birthday() {
		}

		/**
		 * Reads year, month, day in that order, unlike the declaration order, because
		 * writeToParcel writes them so; both must change together.
		 */
		protected Birthday(Parcel in) {
			AppMethodBeat.i(40312);
			this.year = in.readInt();
			this.month = in.readInt();
			this.day = in.readInt();
			AppMethodBeat.o(40312);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			AppMethodBeat.i(40313);
			dest.writeInt(this.year);
			dest.writeInt(this.month);
			dest.writeInt(this.day);
			AppMethodBeat.o(40313);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * Country, province and city names as strings, filled by fromJson or the setters.
	 */
	public static class Location implements Parcelable {

		public static final Creator<Location> CREATOR = new Creator<Location>() {
			@Override
			public Location createFromParcel(Parcel source) {
				AppMethodBeat.i(40169);
				Location location = new Location(source);
				AppMethodBeat.o(40169);
				return location;
			}

			@Override
			public Location[] newArray(int size) {
				return new Location[size];
			}
		};

		private String country;
		private String province;
		private String city;

		public Location() {
		}

		/**
		 * Reads country, province, city in the same order writeToParcel writes them.
		 */
		protected Location(Parcel in) {
			AppMethodBeat.i(39944);
			this.country = in.readString();
			this.province = in.readString();
			this.city = in.readString();
			AppMethodBeat.o(39944);
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			AppMethodBeat.i(39945);
			dest.writeString(this.country);
			dest.writeString(this.province);
			dest.writeString(this.city);
			AppMethodBeat.o(39945);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}
}
