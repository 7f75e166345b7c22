package com.syroZo;

import java.io.Serializable;

// This is a pseudo value of undefined data.
// It should be the only instance of this class.
public class NullValue implements Serializable{
  private static NullValue instance;
  private static String nullString = decode("");
  // Text is stored XOR-encoded with a five-value rolling key.
  private static String decode(String encoded){
    char[] chars = encoded.toCharArray();
    for(int i = 0; i < chars.length; i++){
      int key;
      switch(i % 5){
        case 0:
          key = 50;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 39;
          break;
        case 3:
          key = 51;
          break;
        default:
          key = 6;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  private NullValue(){}
  public static NullValue getNullValue(){
    return instance;
  }
  public String toString(){
    return nullString;
  }
  public int hashCode(){
    return 0;
  }
  public boolean equals(Object obj){
    if(obj == null || obj instanceof NullValue)
      return true;
    else
      return false;
  }
  static{
    instance = new NullValue();
  }

}
