/*
 * Builds an HTTP request body from a list of parts (byte arrays, file ranges and streams) written
 * one after another in the order they were added. getContentLength sums the part lengths, writeTo
 * copies each part straight to the output, and getContent first copies the whole body into memory.
 * For arrays and files, a length of zero or less means the whole source; for streams, a negative
 * length means read to the end.
 */
package com.melsabex.assistant.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.AbstractHttpEntity;

public class MultiSourceEntity extends AbstractHttpEntity {
    
	/**
	 * Chunk size for copying file and stream parts.
	 */
	private static int BUFFER_SIZE=4*1024;
	
    private List<Part> parts;
      
    public MultiSourceEntity() {
        super();
        parts = new LinkedList<Part>();
    }

    /**
     * Has no effect; the length is always computed from the parts.
     */
    @Deprecated
	public void setLength(long length) {
	}
    
    /**
     * 添加文件
     * @param file 指定要添加的文件
     * @param len 添加文件的长度，如果添加整个文件应传入0或负数
     */
    public void addFile(File file,long len) {
    	// Missing or empty files are ignored. The stored length is len, or the full file size when
    	// len is zero or negative, so a 5000-byte file added with len 0 sends all 5000 bytes.
    	if (file!=null&&file.exists()) {
    		long flen=file.length();
    		if (flen<=0) return;

    		Part part = new Part(Part.TYPE_FILE);
    		part.file=file;
    		part.length=(len<=0)?flen:len;
      
    		parts.add(part);
    	}
    }
    
    public void addBytes(byte[] buffer,int len){
    	// A null array is ignored; a len of zero or less later means the whole array.
    	if (buffer==null) return;
    	
    	Part part = new Part(Part.TYPE_BYTE);
        part.data=buffer;
        part.length=len;
        parts.add(part);
    }

    @Override
    public InputStream getContent() throws IOException {
        // The whole body is held in memory, so each file part costs its full length in heap here.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            if (part.type==Part.TYPE_BYTE){
	            output.write(part.data,0,(int)((part.length>0)?part.length:part.data.length));
            } else if (part.type==Part.TYPE_FILE){
                FileInputStream fis = new FileInputStream(part.file);
                // offset moves the file channel before reading; parts added by addFile keep offset
                // 0.
                if (part.offset>0)
                	fis.getChannel().position(part.offset);
                try {
					byte[] bytes = new byte[BUFFER_SIZE];
					int count;
					if (part.length>0){
						long clen=part.length;
						// Copies at most the stored length and stops early if the file is shorter.
						while (clen>0){
							count=fis.read(bytes,0,(int)Math.min(BUFFER_SIZE, clen));
							if (count==-1) break;
							clen-=count;
							output.write(bytes, 0, count);
						}
					}else {
						while ((count = fis.read(bytes)) != -1) {
							output.write(bytes, 0, count);
						}
					}
				} finally{
					fis.close();
                }
            }else if (part.type==Part.TYPE_STREAM){
            	InputStream input=(InputStream) part.stream;
        		byte[] bytes = new byte[BUFFER_SIZE];
    			int count;
            	// The stream is read here but not closed, unlike in writeTo.
            	if (part.length<0){
        			while ((count = input.read(bytes)) != -1) {
        				output.write(bytes, 0, count);
        			}
            	}else{
					long clen=part.length;
					while (clen>0){
						count=input.read(bytes,0,(int)Math.min(BUFFER_SIZE, clen));
						if (count==-1) break;
						clen-=count;
						output.write(bytes, 0, count);
					}
            	}
            }
        }
        return new ByteArrayInputStream(output.toByteArray());
    }
 
    @Override
    public long getContentLength() {
    	long len=0;
    	for (int i=0;i<parts.size();i++){
            Part part = parts.get(i);
    		// A byte part with no length counts its full array, and a file part already holds a
    		// positive length from addFile: a 10-byte array with len 0 plus a 100-byte file give
    		// 110.
    		if (part.length<=0&&part.type==Part.TYPE_BYTE) {
    			len+=part.data.length;
    		} else len+=part.length;
    	}
        return len;
    }
 
    @Override
    public boolean isRepeatable() {
        return true;
    }
 
    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            if (part.type==Part.TYPE_BYTE){
            	outstream.write(part.data,0,(int)((part.length>0)?part.length:part.data.length));
	        } else if (part.type==Part.TYPE_FILE){
                FileInputStream fis = new FileInputStream(part.file);
                if (part.offset>0)
                	fis.getChannel().position(part.offset);
                try {
					byte[] bytes = new byte[BUFFER_SIZE];
					int count;
					if (part.length>0){
						long clen=part.length;
						while (clen>0){
							count=fis.read(bytes,0,(int)Math.min(BUFFER_SIZE, clen));
							if (count==-1) break;
							clen-=count;
			        		outstream.write(bytes,0, count);
						}
					}else {
						while ((count = fis.read(bytes)) != -1) {
			        		outstream.write(bytes,0, count);
						}
					}
				} finally{
					fis.close();
                }
            }else if (part.type==Part.TYPE_STREAM){
            	InputStream input=(InputStream) part.stream;
            	if (input!=null){
            		byte[] bytes = new byte[BUFFER_SIZE];
        			int count;
                	// An unknown stream length is filled in as bytes are written, so
                	// getContentLength afterwards reports the real count.
                	if (part.length<0){
                		part.length=0;
            			while ((count = input.read(bytes)) != -1) {
                			outstream.write(bytes,0, count);
                			part.length+=count;
            			}
                	}else{
    					long clen=part.length;
    					while (clen>0){
    						count=input.read(bytes,0,(int)Math.min(BUFFER_SIZE, clen));
    						if (count==-1) break;
    						clen-=count;
    	        			outstream.write(bytes,0, count);
    					}
                	}
                	// The stream is closed once it has been written.
                	input.close();
            	}
            }
        }
        outstream.flush();
    }

	/**
	 * One source of the body; type selects which of stream, data or file is read.
	 */
	class Part {
		static final int TYPE_BYTE=1;
		static final int TYPE_STREAM=2;
		static final int TYPE_FILE=3;

		Object stream;
		byte[] data;
		File file;
		int type;
		/**
		 * Start position in the file, used only for TYPE_FILE parts.
		 */
		long offset;
		long length;
		public Part(int kind){
			type=kind;
		}
	}
}
