/*
 * Fixed option sets for profile fields: most enums pair each Chinese-named constant with an
 * integer code counted from 1 in declaration order, while ProjectScale and CompanyScale carry a
 * display label returned by getStr.
 */
package com.taldatix.shixi.tools;

/**
 * 一些状态的枚举和大小的对应表
 */
public class DataTransTools {
	
	public enum Diploma {
		/**
		 * The code is the constant's position plus one, so 本科, the fourth constant, carries 4 and
		 * 博士 carries 6.
		 */
		中专(1), 大专(2), 双学位(3), 本科(4), 硕士(5), 博士(6);
		int size;

		Diploma(int size) {
			this.size = size;
		}
	}

	public enum Sex {
		男(1), 女(2);
		int size;

		Sex(int size) {
			this.size = size;
		}
	}

	public enum PolStatus {
		共青团员(1), 中共党员(2), 群众(3), 民主党派(4);
		int size;

		PolStatus(int size) {
			this.size = size;
		}
	}

	public enum ProRank {
		前10(1), 前30(2), 前50(3), 其他(4);
		int size;

		ProRank(int size) {
			this.size = size;
		}
	}
	
	public enum ProjectScale{
		THREE("1-3人"), TEN("4-10"), TWENTY("11-20"), OVER("20人以上");
		/**
		 * Label is fixed per constant and returned unchanged by getStr.
		 */
		String str;
		ProjectScale(String str){
			this.str = str;
		}
		public String getStr(){
			return str;
		}
	}
	
	public enum CompanyScale{
		ONE("50人以内"), TWO("50-100人"), THREE("100-300人"), FOUR("300-1000人")
		, FIVE("1000-2000人"), SIX("2000-3000人"), SEVEN("3000人以上");
		String str;
		CompanyScale(String str){
			this.str = str;
		}
		public String getStr(){
			return str;
		}
		
	}
	
	public enum Ablity {
		一般(1), 良好(2), 精通(3);
		int size;

		Ablity(int size) {
			this.size = size;
		}
	}
	
	public enum Language {
		英语(1), 日语(2), 法语(3), 德语(4), 俄语(5), 韩语(6), 西班牙语(7), 普通话(8);
		int size;

		Language(int size) {
			this.size = size;
		}
	}
	
	public enum WorkType{
		全职(1),兼职(2),实习(3);
		int size;
		WorkType(int size){
			this.size = size;
		}
	}
}
